/*
 * Defines the game's achievements, records which ones are earned as boolean flags keyed
 * "achievement" plus id in the named preference store, and shows a notification overlay for each
 * award. achieveAchievement looks up the entry, stores and saves its flag, queues a notification,
 * may award allAchievements through checkIfAchievedAll, then calls showNextAchievement. The static
 * queue and currentAchievementNotification are shared by every method, so only one notification is
 * on screen at a time. showNextAchievement must be called again after that overlay leaves its
 * parent so the next one is shown or the banner is restored.
 */
package com.welronix.jellyflop_demobuynow.util;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.dialog.AchievementNotification;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;

import java.util.Vector;

public class Achievement {
  
  /**
   * Name of the preference store holding every achievement flag and the conversion marker.
   */
  public static final String achievementPreferences = "achievements";
  /**
   * Notifications waiting to be shown, in the order they were queued.
   */
  private static Vector<AchievementNotification> queue = new Vector<AchievementNotification>();
  
  /**
   * Notification currently handed to the Director, or null when none is pending.
   */
  private static AchievementNotification currentAchievementNotification = null;
  
  public static int previousHatCount = 0;
  
  // Do not change the IDs! They are stored locally in save files, so do not change
  public static final int cosplay = 0;
  public static final int marcoPolo = 1;
  public static final int verticality = 2;
  public static final int firstHat = 3;
  public static final int halfHats = 4;
  public static final int beatTheGame = 5;
  public static final int seaComplete = 6;
  public static final int beachComplete = 7;
  public static final int jungleComplete = 8;
  public static final int snowComplete = 9;
  public static final int volcanoComplete = 10;
  public static final int dressJelly = 11;
  /**
   * newHat has no entry in list; achieveAchievement queues its notification on every call and
   * stores no flag.
   */
  public static final int newHat = 22;
  public static final int miss = 13;
  public static final int adorable = 14;
  public static final int MST3K = 15;
  public static final int allAchievements = 16;
  public static final int twitter = 17;
  public static final int concrete = 18;
  public static final int facebook = 19;
  public static final int tuts = 20;
  public static final int mileHighClub = 21;
  public static final int goneIn10Seconds = 25;
  public static final int removeAds = 26;
  public static final int moreSeaComplete = 23;
  public static final int moreBeachComplete = 24;
  
  /**
   * Built in the static initializer, so the hidden values that depend on the application are
   * computed once, when the class is first used. getAchievementFromID returns the first entry with
   * a matching id, and checkIfAchievedAll counts hidden entries as already earned. removeAds is
   * hidden unless hasBuyNow is true and getBuyNowURL returns null.
   */
  public static Achievement[] list = {
  
    new Achievement(tuts, "Test the Waters", "Complete the tutorials", "You completed the tutorials!"),
    new Achievement(miss, "Bellyflop", "Drop Jelly and miss a line", "Oh no! You dropped Jelly and missed a line!"),
    new Achievement(adorable, "Turn to Jelly", "Pet Jelly in the hats menu", "You pet Jelly in the hats menu!\nHow sweet!"),
    new Achievement(mileHighClub, "High Flyer", "Reach a height of 250", "Reached a height of 250"),
    new Achievement(marcoPolo, "Fish out of Water", "Get 3 seconds hang time", "You got 3 seconds hang time. Aw yeah!"),
    new Achievement(verticality, "Verticality", "Fly offscreen at least 100 and still complete the puzzle", "Flew offscreen at least 100 and still completed the puzzle!"),
    new Achievement(goneIn10Seconds, "\"Stop the Ride!\"", "Use boost line to loop Jelly for 10 seconds", "Used boost line to loop Jelly for 10 seconds!"),      
    
    new Achievement(dressJelly, "Fabulous", "Dress up Jelly", "You dressed up Jelly!"),
    new Achievement(firstHat, "Hat Hobby", "Get your first hat", "You got your first hat!"),
    new Achievement(halfHats, "Addictive Attire", "Get half of the hats in story mode", "You got half of the hats in story mode!"),
    new Achievement(cosplay, "Costume Collector", "Get all of the hats in story mode", "You got all of the hats in story mode!"),
    
    new Achievement(seaComplete, "Sea Skipper", "Complete the Sea Skippin' zone", "Completed the Sea Skippin' zone"),
    new Achievement(beachComplete, "Beach Bouncer", "Complete the Beach Bouncin' zone", "Completed the Beach Bouncin' zone!"),
    new Achievement(jungleComplete, "Jungle Jumper", "Complete the Jungle Jumpin' zone", "Completed the Jungle Jumpin' zone!"),
    new Achievement(snowComplete, "Snow Soarer", "Complete the Snow Soarin' zone", "Completed the Snow Soarin' zone!"),
    new Achievement(volcanoComplete, "Volcano Vaulter", "Complete the Volcano Vaultin' zone", "Completed the Volcano Vaultin' zone!"),

    new Achievement(moreSeaComplete, "Sea Slider", "Complete the Sea Slidin' zone", "Completed the Sea Slidin' zone!"),
    new Achievement(moreBeachComplete, "Beach Booster", "Complete the Beach Boostin' zone", "Completed the Beach Boostin' zone!"),
    
    new Achievement(MST3K, "Cinematic Fanatic", "See all cutscenes/comics, without skipping", "You saw all cutscenes/comics!"),
    new Achievement(beatTheGame, "Free as a Bird", "Beat Jellyflop's story mode", "You beat Jellyflop's story mode!"),
    
    new Achievement(allAchievements, "100% Jellified", "Get all achievements", "You got all achievements!", true),
    new Achievement(removeAds, "Spellcaster", "Remove ads to get the Wizard Hat!", "Removed ads to get the Wizard Hat!", (!JellyflopApplication.getJellyflopApplication().hasBuyNow() || JellyflopApplication.getJellyflopApplication().getBuyNowURL() != null)),
    new Achievement(twitter, "Follower", "Follow us on Twitter", "You followed us on Twitter!", JellyflopApplication.getJellyflopApplication().isClean()),
    new Achievement(concrete, "Concrete Curiosity", "Visit Concrete's page", "You visited Concrete's page!", JellyflopApplication.getJellyflopApplication().isClean()),
    new Achievement(facebook, "Liker", "Like us on Facebook", "You liked us on facebook!", JellyflopApplication.getJellyflopApplication().isClean()),
  };
  
  /**
   * Copies each listed id's flag from the shared preferences into the achievements store, once.
   * The marker is set only inside the device check, so on other devices every call re-reads it and
   * does nothing.
   */
  public static void convertSavedPreferences() {
    if (!Preferences.getPreferences(achievementPreferences).getBoolean("hasConvertedAchievementSaves")) {
      if (JellyflopApplication.getJellyflopApplication().isNookDevice()) {
        for (int i = 0; i < list.length; i++) {
          Preferences.getPreferences(achievementPreferences).set("achievement" + list[i].id, Preferences.getSharedPreferences().getBoolean("achievement" + list[i].id));
        }
        Preferences.getPreferences(achievementPreferences).set("hasConvertedAchievementSaves", true);
        Preferences.getPreferences(achievementPreferences).savePreferences();
      }
    }
  }
  
  public int id;
  public String title;
  public String preDescription;
  public String postDescription;
  public boolean hidden;
  public Achievement(int id, String title, String preDescription, String postDescription) {
    this(id, title, preDescription, postDescription, false);
  }
  public Achievement(int id, String title, String preDescription, String postDescription, boolean hidden) {
    this.id = id;
    this.title = title;
    this.preDescription = preDescription;
    this.postDescription = postDescription;
    this.hidden = hidden;
  }
  
  /**
   * Linear search over list; returns null for an id with no entry, such as newHat.
   */
  private static Achievement getAchievementFromID(int _id) {
    for (int i = 0; i < list.length; i++) {
      if (list[i].id == _id) {
        return list[i];
      }
    }
    return null;
  }

  /**
   * Awards an achievement at most once: an id whose flag is already true does nothing, not even a
   * notification.
   */
  public static void achieveAchievement(int id)
  {
    if(id == newHat)
    {
      queue.add(new AchievementNotification(newHat));
      showNextAchievement();
      return;
    }
    if (!Preferences.getPreferences(achievementPreferences).getBoolean("achievement" + id)) {
      Achievement currentAchievement = getAchievementFromID(id);
      if (currentAchievement == null) {
        // No flag is stored for an unknown id, so each later call queues this text notification
        // again.
        queue.add(new AchievementNotification("can't find id:"+id));
      }
      else 
      {
        // The flag is saved before the notification is queued, so it stays earned even if it is
        // never shown.
        Preferences.getPreferences(achievementPreferences).set("achievement" + id, true);
        Preferences.getPreferences(achievementPreferences).savePreferences();
        queue.add(new AchievementNotification(currentAchievement.postDescription));
        
        // allAchievements is hidden, so its own award skips this check and the call to
        // achieveAchievement cannot recurse again.
        if (!currentAchievement.hidden)
          checkIfAchievedAll();
      }
      showNextAchievement();
    }
  }
  
  /**
   * Awards allAchievements when every entry is either stored as earned or hidden. With all 25
   * entries and the last four hidden, for example, the other 21 must all be stored before the
   * count reaches 25.
   */
  private static void checkIfAchievedAll() {
    int achievedAchievementCount = 0;
    for (int i = 0; i < list.length; i++) {
      if (Preferences.getPreferences(achievementPreferences).getBoolean("achievement" + list[i].id) || list[i].hidden) {
        achievedAchievementCount++;
      }
    }
    if (achievedAchievementCount == list.length) {
      achieveAchievement(allAchievements);
    }
  }
  
  public static void showNextAchievement() {
    // Idle: take the oldest queued notification, hide the game banner if ads are on, and show the
    // notification as an overlay.
    if (currentAchievementNotification == null) {
      if (queue.size() > 0) {
        currentAchievementNotification = queue.firstElement();
        queue.remove(currentAchievementNotification);
        if (Director.getCurrentScene() instanceof GameScene && JellyflopApplication.getJellyflopApplication().shouldShowAds()) {
          ((GameScene)Director.getCurrentScene()).achievementHideBanner();
        }
        Director.addOverlayView(currentAchievementNotification);
      }
    } else {
      // A notification that still has a parent is still on screen, so the call does nothing and
      // the queue waits.
      if (currentAchievementNotification.getParentNode() == null) {
        if (queue.size() > 0) {
          currentAchievementNotification = queue.firstElement();
          queue.remove(currentAchievementNotification); 
          if (Director.getCurrentScene() instanceof GameScene && JellyflopApplication.getJellyflopApplication().shouldShowAds()) {
            ((GameScene)Director.getCurrentScene()).achievementHideBanner();
          }
          Director.addOverlayView(currentAchievementNotification);
        } else {
          // Queue drained: restore the banner and clear the current notification so the next award
          // is shown at once.
          if (Director.getCurrentScene() instanceof GameScene && JellyflopApplication.getJellyflopApplication().shouldShowAds()) {
            ((GameScene)Director.getCurrentScene()).achievementUnhideBanner();
          }
          currentAchievementNotification = null;
        }
      }
    }
  }
  
  /**
   * Dismisses only a hat notification that is currently shown; queued ones are left in place.
   */
  public static void dismissHatAchievement()
  {
    if(currentAchievementNotification != null && currentAchievementNotification.isHat())
    {
      currentAchievementNotification.dismiss();
    }
  }
}
