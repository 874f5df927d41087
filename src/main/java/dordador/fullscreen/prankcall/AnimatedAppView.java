package dordador.fullscreen.prankcall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows one bitmap at x = 10 bouncing vertically; each draw asks for the next frame, so it
 * animates only after setBitmapDrawable is given a drawable.
 */
public class AnimatedAppView extends ImageView {
    private final int FRAME_DELAY = 50;
    BitmapDrawable box;

    int x = getWidth() / 2;
    /**
     * Starts at -1 so the first draw only snaps y to 0, and movement begins on the second frame.
     */
    int y = -1;

    private int xVelocity = 10;
    private int yVelocity = 5;

    private Handler handler;
    private Context context;

    public AnimatedAppView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        handler = new Handler();
    }

    public void setBitmapDrawable(BitmapDrawable drawable) {
        this.box = drawable;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    // Moves the bitmap up and down, bouncing at the view edges, and schedules the next frame
    protected void onDraw(Canvas c) {
        if (this.box != null) {
            if (y < 0) {
                y = 0;
            } else {
                y += yVelocity;
                // The limit is the view height minus the bitmap height. The direction flips after
                // y passes an edge, and y is not clamped, so it can overshoot by up to one step.
                if (y < 0 || y > getHeight()
                        - this.box.getBitmap().getHeight()) {
                    yVelocity *= -1;
                }
            }
            c.drawBitmap(this.box.getBitmap(), 10, y, null);
            // Each frame posts one invalidate 50 ms later, about 20 frames per second.
            handler.postDelayed(runnable, FRAME_DELAY);
        }
    }
}
