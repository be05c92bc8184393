// Stand-in for the maker's 2D engine (com.welronix.ui): a group of AtlasSprites sharing one atlas. Its children
// are ordinary views, drawn and updated by the engine.
package com.welronix.ui.node;

import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;

public class AtlasSpriteGroup extends View {
    final TextureAtlas atlas;

    public AtlasSpriteGroup(String atlasName) {
        super();
        setInteractionEnabled(false);
        atlas = TextureAtlas.getAtlasNamed(atlasName);
    }

    public void setIndividuallyColored(boolean b) {
        // Children always draw with their own opacity here.
    }
}
