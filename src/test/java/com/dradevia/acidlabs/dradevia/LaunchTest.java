/*
 * Starts the app from its launcher under Robolectric with native graphics. It checks that the
 * launcher finishes and hands off to a FragmentFactoryActivity showing a LivraisonFragment with a
 * filled banner list. It then draws the whole window into a bitmap and writes it out as a PNG.
 */
package com.dradevia.acidlabs.dradevia;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.livraison.LivraisonFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** J0: the launcher opens the home screen; the screen it shows is saved to target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensHome() throws Exception {
        // setup() runs the launcher up to resume; by then it must already be finishing, having
        // started the next screen.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        FragmentFactoryActivity home = next(launcher, FragmentFactoryActivity.class);
        // The home fragment and its banners arrive after the activity is built, so each is waited
        // for rather than read at once.
        waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LivraisonFragment);
        RecyclerView banners = home.findViewById(R.id.rv_banners);
        waitFor("the stub's banners on the home screen", () -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > 0);

        View root = home.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
        // height if the decor view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if "target"
        // does not exist there; try-with-resources closes the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
