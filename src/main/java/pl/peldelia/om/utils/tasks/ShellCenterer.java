/*
 * Builds a ButtonBarDialog, disables two of its buttons, removes its button bar, fixes the shell
 * height, centres the shell on the default screen and opens it.
 */
package pl.peldelia.om.utils.tasks;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import pl.peldelia.om.ui.dialogs.ButtonBarDialog;

class ShellCenterer implements Runnable {
    private final ButtonBarDialog view;

    ShellCenterer(ButtonBarDialog view) {
        this.view = view;
    }

    @Override
    public void run() {
        // This has to run first so that the shell and button bar exist before the steps below read
        // them.
        view.create();

        view.setButtonEnabled(16, false);
        view.setButtonEnabled(1, false);

        // The grandparent is read before dispose(), because a disposed widget throws when queried;
        // it is laid out again after open().
        Composite free_space_kl = view.buttonBar.getParent().getParent();
        view.buttonBar.dispose();

        int width = view.getShell().getSize().x;
        view.getShell().setSize(width, 490);

        //centrujemy okno na ekranie
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice();

        int swidth = gd.getDisplayMode().getWidth();
        int sheight = gd.getDisplayMode().getHeight();

        Rectangle myrect = new Rectangle(0, 0, swidth, sheight);
        // Example: a 1920-pixel-wide screen and a 600-pixel-wide shell give x = (1920 - 600) / 2 =
        // 660.
        int x = (myrect.width - view.getShell().getBounds().width) / 2
                + myrect.x;
        int y = (myrect.height - view.getShell().getBounds().height) / 2
                + myrect.y;
        view.getShell().setLocation(x, y);

        view.open();

        free_space_kl.layout();
    }
}
