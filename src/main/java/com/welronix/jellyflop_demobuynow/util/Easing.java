/*
 * Static easing helpers that map elapsed time to a value moving from beginningValue by
 * changeInValue over totalTime. They do not clamp currentTime, and a totalTime of zero gives an
 * infinite or NaN float rather than an exception.
 */
package com.welronix.jellyflop_demobuynow.util;

public class Easing {
  
  //tweenValue = changeInValue * currentTime / totalTime + beginningValue;
  public static float getTweenValue(float currentTime, float beginningValue,
      float changeInValue, float totalTime) {
    return changeInValue * currentTime / totalTime + beginningValue;
  }
  
  // t, b, c, d -> 0 <= t <= d
  public static float getEaseInValue(float currentTime, float beginningValue,
      float changeInValue, float totalTime) {
    // Quadratic ease-in: with t at 0.5 the result is beginningValue plus 0.25 of changeInValue.
    float t = currentTime/totalTime;
    return (beginningValue + changeInValue*t*t);
  }
  
  public static float getEaseOutValue(float currentTime, float beginningValue,
      float changeInValue, float totalTime) {
    float t = currentTime/totalTime;
    // Quadratic ease-out: with t at 0.5, -0.5*(-1.5) gives beginningValue plus 0.75 of
    // changeInValue.
    return (beginningValue - changeInValue*t*(t-2));
  }
  public static float getEaseInEaseOutValue(float currentTime, float beginningValue,
      float changeInValue, float totalTime) {
    // t runs from 0 to 2 across totalTime, so each half uses a quintic curve over half of
    // changeInValue.
    float t = (currentTime/(totalTime/2.0f));
    float value;
    if (t < 1) {
      value = (float)(beginningValue + (changeInValue/2.0f)*(Math.pow(t, 5)));
    } else {
      // Shifting t into -1..0 makes the second half mirror the first; at the midpoint, (-1)^5 plus
      // 2 gives 1, so the value is beginningValue plus half of changeInValue.
      t -= 2;
      value = (float)(beginningValue + (changeInValue/2.0f)*(2 + Math.pow(t, 5)));
    }
    return value;
  }
   

}
