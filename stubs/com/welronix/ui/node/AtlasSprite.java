// Stand-in for the maker's 2D engine (com.welronix.ui): a view showing one frame of its group's atlas.
package com.welronix.ui.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.ui.TextureImage;
import com.welronix.ui.View;

import java.util.HashSet;

public class AtlasSprite extends View {
    private static final HashSet<String> warned = new HashSet<>();
    private final AtlasSpriteGroup group;
    private TextureImage image;

    public AtlasSprite(String frameName, AtlasSpriteGroup group) {
        super();
        setInteractionEnabled(false);
        this.group = group;
        group.addChild(this);
        setImage(frameName);
    }

    public void setImage(String frameName) {
        AtlasSpriteGroup g = getParentNode() instanceof AtlasSpriteGroup ? (AtlasSpriteGroup) getParentNode() : group;
        image = g.atlas == null ? null : g.atlas.getImage(frameName);
        if (image == null && warned.add(frameName))
            System.err.println("AtlasSprite: missing frame " + frameName);
        setSize(image == null ? 0f : image.getWidth(), image == null ? 0f : image.getHeight());
    }

    protected void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        if (image != null)
            image.draw(canvas, 0, 0, getWidthf(), getHeightf(), paint);
    }
}
