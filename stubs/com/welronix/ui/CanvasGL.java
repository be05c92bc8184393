// Stand-in for the maker's 2D engine (com.welronix.ui): the GL10 a GL view draws with. It turns the
// view's vertex and texture-coordinate arrays and its matrix calls into Canvas drawing, with the
// view's texture as the paint's shader.
package com.welronix.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

final class CanvasGL implements InvocationHandler {
    private final Canvas canvas;
    private final Paint paint;
    private final Bitmap bitmap;
    private FloatBuffer vertices, coords;

    private CanvasGL(Canvas canvas, Paint paint, Bitmap bitmap) {
        this.canvas = canvas;
        this.paint = paint;
        this.bitmap = bitmap;
    }

    static GL10 on(Canvas canvas, Paint paint, Texture2D texture) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                new CanvasGL(canvas, paint, texture.getBitmap()));
    }

    public Object invoke(Object proxy, Method method, Object[] a) {
        switch (method.getName()) {
            case "glVertexPointer": vertices = (FloatBuffer) a[3]; break;
            case "glTexCoordPointer": coords = (FloatBuffer) a[3]; break;
            case "glPushMatrix": canvas.save(); break;
            case "glPopMatrix": canvas.restore(); break;
            case "glTranslatef": canvas.translate((Float) a[0], (Float) a[1]); break;
            case "glScalef": canvas.scale((Float) a[0], (Float) a[1]); break;
            case "glRotatef": canvas.rotate((Float) a[3] < 0 ? -(Float) a[0] : (Float) a[0]); break;
            case "glMultMatrixf": {
                float[] m = (float[]) a[0];
                int o = (Integer) a[1];
                Matrix matrix = new Matrix();
                matrix.setValues(new float[] {m[o], m[o + 4], m[o + 12], m[o + 1], m[o + 5], m[o + 13], 0, 0, 1});
                canvas.concat(matrix);
                break;
            }
            case "glDrawArrays": draw((Integer) a[0], (Integer) a[1], (Integer) a[2]); break;
            default: break;
        }
        Class<?> r = method.getReturnType();
        if (r == int.class) return 0;
        if (r == boolean.class) return false;
        if (r == float.class) return 0f;
        return null;
    }

    // Two floats a vertex, tightly packed, as every GL view here hands them.
    private void draw(int mode, int first, int count) {
        if (vertices == null || coords == null || count < 3) return;
        float[] v = new float[count * 2], t = new float[count * 2];
        for (int i = 0; i < count * 2; i++) {
            v[i] = vertices.get(first * 2 + i);
            t[i] = coords.get(first * 2 + i) * (i % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight());
        }
        Canvas.VertexMode vm = mode == GL10.GL_TRIANGLE_STRIP ? Canvas.VertexMode.TRIANGLE_STRIP
                : mode == GL10.GL_TRIANGLE_FAN ? Canvas.VertexMode.TRIANGLE_FAN : Canvas.VertexMode.TRIANGLES;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        canvas.drawVertices(vm, v.length, v, 0, t, 0, null, 0, null, 0, 0, paint);
        paint.setShader(null);
    }
}
