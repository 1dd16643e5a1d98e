// Stand-in for it.dex.movingimageviewlib.DexMovingImageView (an image view that pans its picture);
// own code written from AdapterPosts and list_item_card_big.xml: a plain ImageView that shows the
// post's thumbnail (the panning is not reproduced).
package it.dex.movingimageviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DexMovingImageView extends ImageView {

    public DexMovingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
