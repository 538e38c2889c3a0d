/*
 * Supplies SWT images and icon paths for the application. Plugin-relative paths are turned into
 * ImageDescriptors, and images built from them are cached in a lazily created ImageRegistry keyed
 * by the descriptor's text. loadImage reads images from the file system and records a descriptor
 * under the given file path, so a later getImage with that same string can find it when the plugin
 * lookup fails. getIconPath and getPeripheryImageDescriptor map tree object types and periphery
 * names to the path constants at the bottom of the class. rotateImageData and scaleImage work on
 * pixel data outside the cache.
 */
package pl.peldelia.om.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.PeripheryObjects;
import pl.peldelia.om.model.types.ObjectType;

/**
 * Klasa służąca do obsługi i zarządzania obrazkami
 * 
 */
public class IconImages {
    /**
     * Shared cache of images made by getCachedImage, keyed by ImageDescriptor.toString(). It is
     * created on first use by getImageRegistry rather than at class load.
     */
    private static ImageRegistry imageRegistry; // rejestr zasobów image
    /**
     * Descriptors for images read by loadImage, keyed by the exact filePath string passed there.
     * getImage consults it only after the plugin lookup returns null, and a second load of the
     * same path replaces the earlier entry.
     */
    private static Map<String, ImageDescriptor> imageDescriptors = new HashMap<String, ImageDescriptor>(); // image descriptors
    /**
     * Keys are enum constant names such as "CALENDAR", which are upper case;
     * getPeripheryImageDescriptor upper-cases its argument before looking them up.
     */
    private static Map<String, String> peripheryIconPaths = new HashMap<String, String>();
    static {
        // The three constants read here are declared further down. As static final String literals
        // they are constant variables, so their values are already available here despite the
        // textual order.
        peripheryIconPaths.put(PeripheryObjects.CALENDAR.name(), IconImages.calendar16Icon);
        peripheryIconPaths.put(PeripheryObjects.SCHEDULER.name(), IconImages.scheduler16Icon);
        peripheryIconPaths.put(PeripheryObjects.THERMOSTAT.name(), IconImages.thermostat16Icon);
    }

    /**
     * Returns the one registry for the class, creating it on the first call; every later call
     * returns that same instance.
     */
    private static ImageRegistry getImageRegistry() {
        if (imageRegistry == null) {
            imageRegistry = new ImageRegistry();
        }
        return imageRegistry;
    }

    /**
     * Rejestr obraków używanych w programie. <br>
     * Obrazki używane w programie powinny być umieszczone w katalogu icons w projekcie.
     * 
     * @param path
     *        ścieżka względna do obrazka widoczna po zapakowaniu programu
     * @return deskryptor obrazku
     */
    public static ImageDescriptor getPluginImageDescriptor(String path) {
        // Resolves the path inside the bundle with id "pl.peldelia.om". It returns null when the
        // bundle or the resource cannot be found, which getImage treats as a cue to try the
        // loadImage descriptors instead.
        return AbstractUIPlugin.imageDescriptorFromPlugin("pl.peldelia.om", path);
    }

    /**
     * Pobranie obrazka z katalogu 'icons' w programie
     * 
     * @param path
     *        ścieżka względna do obrazka widoczna po zapakowaniu programu
     * @return obrazek
     */
    public static Image getImage(String path) {
        // Lookup order is plugin resource first, then a descriptor registered by loadImage under
        // the same string. If neither exists, imageDesc is still null when it reaches
        // getCachedImage, which dereferences it immediately, so the path must resolve in one of
        // the two places.
        ImageDescriptor imageDesc = getPluginImageDescriptor(path);
        Image image;

        // Image powinny być pobierane z Catalogu lub jeśli go nie ma to z ImageDescriptors

        // nie ma w katalogu?
        if (imageDesc == null) {
            imageDesc = imageDescriptors.get(path);
        }
        // The image returned belongs to the shared registry and may be handed to other callers; if
        // it has been disposed, the next call rebuilds it.
        image = getCachedImage(imageDesc);
        return image;
    }

    /**
     * Key is the descriptor's toString, so two descriptor objects share one cache entry only when
     * their texts are equal. A live cached image is returned at once. A disposed one is first
     * removed from the registry, so the following put can store a fresh image under the same key.
     * A missing one is created. Each of the last two cases calls createImage and so allocates a
     * new OS image.
     */
    public static Image getCachedImage(ImageDescriptor imageDesc) {
        String id = imageDesc.toString();
        Image image = getImageRegistry().get(id);
        if ((image != null) && !image.isDisposed()) {
            return image;
        } else if ((image != null) && image.isDisposed()) {
            getImageRegistry().remove(id);
        }
        // createImage builds the image from the descriptor on every miss; the registry then holds
        // it under id.
        getImageRegistry().put(id, imageDesc.createImage());
        // Reads the entry back from the registry rather than keeping the local result, so the
        // caller receives exactly what the cache stores.
        image = getImageRegistry().get(id);
        return image;
    }

    /**
     * Pobiera ścieżkę do zasobu ikony
     * 
     * @param objType
     *        typ w drzewie OM
     * @return ścieżka względna do zasobu ikony
     */
    public static String getIconPath(ObjectType objType) {
        // Stays empty for any ObjectType that has no case below. A null objType makes the switch
        // itself throw NullPointerException before any case is tested.
        String iconPath = "";
        // Several types share one picture. UNKNOWN_IO, OUTPUTS_CONTAINER and OUTPUT all give the
        // output icon; HARDWARE_PERIPHERY, PERIPHERY_CONTAINER, ALL_PERIPHERY_CONTAINER and
        // PROGRAMMABLE_PERIPHERY give the programmable periphery icon. Changing one of these
        // constants therefore changes every type that maps to it.
        switch (objType) {
        case CONTAINER:
            iconPath = containerIcon;
            break;
        case INPUT:
            iconPath = inputIcon;
            break;
        case OUTPUT:
            iconPath = outputIcon;
            break;
        // An IO whose direction is unknown is drawn with the output icon, not inputOutputIcon.
        case UNKNOWN_IO:
            iconPath = outputIcon;
            break;
        case CLU:
            iconPath = cluIcon;
            break;
        case OBJECT_MANAGER:
            iconPath = objectManagerIcon;
            break;
        // Two case labels without a statement between them fall through to one assignment.
        case PROGRAMMABLE_PERIPHERY:
        case PERIPHERY_CONTAINER:
            iconPath = programmablePeripheryIcon;
            break;
        // Hardware periphery has its own case but the same path as programmable periphery;
        // hardwarePeripheryIcon is not used here.
        case HARDWARE_PERIPHERY:
            iconPath = programmablePeripheryIcon;
            break;
        case EMBEDDED_FEATURE:
            iconPath = featureIcon;
            break;
        case DEFINED_FEATURE:
            iconPath = featureIcon;
            break;
        case EMBEDDED_FEATURES_CONTAINER:
            iconPath = embeddedFeatures16Icon;
            break;
        case DEFINED_FEATURES_CONTAINER:
            iconPath = definedFeatures16Icon;
            break;
        // All three "add" entries fall through to the single add16Icon.
        case ADD_SCRIPT:
        case ADD_APPLICATION:
        case ADD_PAGE:
            iconPath = add16Icon;
            break;
        case SCRIPT:
            iconPath = script16Icon;
            break;
        case SCRIPT_CONTAINER:
            iconPath = scriptContainerIcon;
            break;
        // Script parameter containers reuse the generic container icon, while SCRIPT_PARAMETER
        // below reuses script16Icon.
        case SCRIPT_PARAMETER_CONTAINER:
            iconPath = containerIcon;
            break;
        case VISUAL_BUILDER:
            iconPath = visualBuilderIcon;
            break;
        case DIAGRAM:
            iconPath = diagram16Icon;
            break;
        case DIAGRAM_CONTAINER:
            iconPath = diagramContainer16Icon;
            break;
        case SCRIPT_PARAMETER:
            iconPath = script16Icon;
            break;
        case METHOD:
            iconPath = method16Icon;
            break;
        // Method containers share the script container picture.
        case METHOD_CONTAINER:
            iconPath = scriptContainerIcon;
            break;
        case APPLICATIONS_CONTAINER:
            iconPath = applications16Icon;
            break;
        case APPLICATION:
            iconPath = applicationIcon;
            break;
        // IO modules reuse the applications container icon.
        case IO_MODULE:
            iconPath = applications16Icon;
            break;
        case IO_SRCVS_TYPE:
            iconPath = treeGroupModuleIcon;
            break;
        // Input and output containers reuse the single input and output icons rather than the tree
        // group variants.
        case INPUTS_CONTAINER:
            iconPath = inputIcon;
            break;
        case OUTPUTS_CONTAINER:
            iconPath = outputIcon;
            break;
        case ALL_PERIPHERY_CONTAINER:
            iconPath = programmablePeripheryIcon;
            break;
        // Types not listed end here, so the method returns the empty string for them.
        default:
            break;
        }
        return iconPath;
    }

    // ################ ROTATE IMAGE ##########################

    /**
     * Rotate an <code>ImageData</code> 90, 180, or 270 degrees.
     * 
     * @param srcData
     *        the source data
     * @param direction
     *        can be <code>SWT.LEFT</code> (rotate 90 degrees counter-clockwise),
     *        <code>SWT.RIGHT</code> (rotate 90 degrees clockwise), or <code>SWT.DOWN</code> (rotate 180 degrees)
     * @return <code>ImageData</code> - the rotated image
     *         ImageData rotated = IconImages.rotateImageData(
     *         iconPaths[palletNumber], SWT.DOWN);
     *         item.setImage(new Image(display, rotated));
     */
    public static ImageData rotateImageData(ImageData srcData, int direction) {
        // Assumes whole bytes per pixel; integer division drops any line padding. For a 24-bit
        // image 10 pixels wide with lines padded from 30 to 32 bytes, 32 / 10 gives 3.
        int bytesPerPixel = srcData.bytesPerLine / srcData.width;
        // Destination rows carry no padding. A 180° turn keeps the row length at width × bpp,
        // while a quarter turn swaps axes so a row spans the old height. For example, 10×20 at 3
        // bytes per pixel rotated left gives 20 × 3 = 60 bytes per line.
        int destBytesPerLine = (direction == SWT.DOWN) ? srcData.width
                * bytesPerPixel : srcData.height * bytesPerPixel;
        // Sized like the source buffer. Because destination rows are unpadded, the rotated pixels
        // fit: 10×20 at 3 bpp has 32 × 20 = 640 source bytes and needs 60 × 10 = 600.
        byte[] newData = new byte[srcData.data.length];
        // Left empty when the source has no per-pixel alpha, so no alpha work is done later.
        byte[] newAlphaData = new byte[srcData.alphaData != null ? srcData.alphaData.length
                : 0];
        // Width and height are assigned inside the loop. If the source has no pixels, or direction
        // matches no case, they stay 0; in the second case destX and destY also stay 0 for every
        // pixel.
        int width = 0, height = 0;
        for (int srcY = 0; srcY < srcData.height; srcY++) {
            for (int srcX = 0; srcX < srcData.width; srcX++) {
                int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
                switch (direction) {
                case SWT.DOWN:
                    // Mirrors both axes. In a 10×20 image, pixel (0,0) lands at (9,19) and (9,19)
                    // lands at (0,0).
                    destX = srcData.width - srcX - 1;
                    destY = srcData.height - srcY - 1;
                    width = srcData.width;
                    height = srcData.height;
                    break;
                case SWT.LEFT:
                    // Counter-clockwise: (x,y) goes to (y, width−1−x). For a 10×20 source, the
                    // top-left (0,0) becomes (0,9), the bottom-left of the 20×10 result.
                    destX = srcY;
                    destY = srcData.width - srcX - 1;
                    width = srcData.height;
                    height = srcData.width;
                    break;
                case SWT.RIGHT:
                    // Clockwise: (x,y) goes to (height−1−y, x). For a 10×20 source, the top-left
                    // (0,0) becomes (19,0), the top-right of the 20×10 result.
                    destX = srcData.height - srcY - 1;
                    destY = srcX;
                    width = srcData.height;
                    height = srcData.width;
                    break;
                }
                // The destination offset uses the unpadded row length, while the source offset
                // uses the real, possibly padded bytesPerLine. Turning 10×20 at 3 bpp to the right
                // moves source (2,1), at byte 1×32+2×3 = 38, to destination (18,2), at byte
                // 2×60+18×3 = 174.
                destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
                srcIndex = (srcY * srcData.bytesPerLine) + (srcX * bytesPerPixel);
                // Copies all bytes of one pixel together, so byte order inside a pixel and palette
                // indices stay as they were; the palette itself is reused unchanged.
                System.arraycopy(srcData.data, srcIndex, newData, destIndex,
                        bytesPerPixel);
                if (srcData.alphaData != null) {
                    // Dividing the row's byte offset by bpp turns it into a pixel count. With
                    // unpadded destination rows this equals destY × newWidth + destX, one alpha
                    // byte per pixel.
                    int destByteAlphaIndex = (destY * destBytesPerLine)
                            / bytesPerPixel
                            + destX;
                    int srcByteAlphaIndex = (srcY * srcData.bytesPerLine)
                            / bytesPerPixel
                            + srcX;
                    // Any pixel whose computed index falls outside either alpha array is skipped,
                    // leaving its destination alpha at 0.
                    if (destByteAlphaIndex < newAlphaData.length
                            && srcByteAlphaIndex < srcData.alphaData.length) {
                        newAlphaData[destByteAlphaIndex] = srcData.alphaData[srcByteAlphaIndex];
                    }
                }
            }
        }
        // destBytesPerLine is used as scanlinePad to ensure that no padding is required
        ImageData rotatedData = new ImageData(width, height, srcData.depth,
                srcData.palette, destBytesPerLine, newData);
        // Per-pixel alpha is attached only when the source had it; otherwise the new ImageData
        // keeps its own default.
        if (srcData.alphaData != null) {
            rotatedData.alphaData = newAlphaData;
        }
        return rotatedData;
    }

    /**
     * Metoda przeskalowuje obiekt Image
     * 
     * @param image
     *        - obraz przed zmianą
     * @param newWidth
     *        - nowa szerokość obrazu
     * @return obraz przeskalowany
     */
    public static Image scaleImage(Image image, int newWidth) {
        // obecny rozmiar obrazka
        Rectangle oldBounds = image.getBounds();

        // iloraz pomiędzy nową szerokością obrazka a starą szerokością obrazka
        float scale = (float) newWidth / (float) oldBounds.width;

        // wyliczenie nowej wysokości obrazka
        int newHeight = (int) (oldBounds.height * scale);

        // Height keeps the aspect ratio and is truncated toward zero. A 48×32 image scaled to
        // width 24 gives scale 0.5 and height 16; 100×33 scaled to 50 gives 16.5, stored as 16.
        // The result is a new Image outside the registry, so the caller owns it and must dispose
        // it; the input image is left untouched.
        return drawScaledImage(image, newWidth, newHeight);
    }

    /**
     * Metoda pomocnicza @see scaleImage(Image image,int width);
     * 
     * @param image
     *        - obraz przed zmianą
     * @param width
     *        - nowa szerokość obrazu
     * @param height
     *        - nowa wysokość obrazu
     * @return obraz przeskalowany
     */
    private static Image drawScaledImage(Image image, int width, int height) {
        // kontener na obraz
        Image scaled = new Image(Display.getDefault(), width, height);

        // instancja szkicownika
        GC gc = new GC(scaled);

        // ustawienie jakości szkicownika
        gc.setAntialias(SWT.ON);
        // Both quality settings are applied before drawImage because a GC uses them only for
        // drawing done after they are set.
        gc.setInterpolation(SWT.HIGH);

        // malowanie po szkicowniku
        gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, width, height);

        // wyłączenie szkicownika
        gc.dispose();

        // The whole source is stretched over the whole target, so horizontal and vertical scale
        // can differ if width and height are not proportional. The GC is already disposed here, so
        // the image is no longer bound to it.
        return scaled;
    }

    // ################ /ROTATE IMAGE ##########################

    public static final String trashFullIcon = "icons/om/trash_full.png";
    /**
     * These paths are relative to the plugin root and are meant for getImage or
     * getPluginImageDescriptor; the private ones are read only by getIconPath and the static
     * initializer.
     */
    public static final String containerIcon = "icons/om/container.png";
    /**
     * Holds the same path as cluIcon.
     */
    private static final String cluIconAlt = "icons/om/clu16.png";
    public static final String cluIcon = "icons/om/clu16.png";
    public static final String cluInactiveIcon = "icons/om/clu16_inactive.png";
    public static final String cluEmergencyIcon = "icons/om/clu16_emergency.png";
    public static final String cluInvalidIcon = "icons/om/clu16_invalid.png";
    private static final String embeddedFeatures16Icon = "icons/om/embedded_features16.png";
    public static final String embeddedFeatures24Icon = "icons/om/embedded_features24.png";
    private static final String definedFeatures16Icon = "icons/om/defined_features16.png";
    public static final String definedFeatures24Icon = "icons/om/defined_features24.png";
    public static final String events24Icon = "icons/om/events24.png";
    public static final String featureIcon = "icons/om/feature.png";
    private static final String programmablePeripheryIcon = "icons/om/programmable_periphery.png";
    /**
     * Same path as programmablePeripheryIcon.
     */
    private static final String programmablePeripheryIconAlt = "icons/om/programmable_periphery.png";
    // skrypty
    private static final String scriptContainerIcon = "icons/om/script_container.png";
    public static final String script16Icon = "icons/om/script16.png";
    private static final String method16Icon = "icons/om/method16.png";
    private static final String applications16Icon = "icons/om/applications16.png";
    private static final String applicationIcon = "icons/om/application.png";
    private static final String inputIcon = "icons/om/input.png";
    private static final String outputIcon = "icons/om/output.png";
    /**
     * Same path as outputIcon.
     */
    private static final String outputIconAlt = "icons/om/output.png";
    public static final String inputOutputIcon = "icons/om/inputoutput.png";
    private static final String objectManagerIcon = "icons/om/objectManager.png";
    private static final String visualBuilderIcon = "icons/om/visualBuilder.png";
    // diagram
    public static final String diagram16Icon = "icons/om/diagram16.png";
    private static final String diagramContainer16Icon = "icons/om/diagram_container16.png";
    public static final String rotateIcon = "icons/om/rotate.png";
    // panel parametrów skryptu
    public static final String parameters16Icon = "icons/om/parameters16.png";
    private static final String add16Icon = "icons/om/add16.png";
    // smartdiagram
    public static final String smartDiagram16Icon = "icons/om/smart_diagram16.png";
    // calendar
    private static final String calendar16Icon = "icons/om/calendar16.png";
    public static final String calendar24Icon = "icons/om/calendar24.png";
    // scheduler
    private static final String scheduler16Icon = "icons/om/scheduler16.png";
    // termostat
    private static final String thermostat16Icon = "icons/om/thermostat16.png";
    // scheduler
    public static final String scheduler24Icon = "icons/om/scheduler24.png";
    /**
     * Same path as scheduler24Icon.
     */
    public static final String scheduler24IconAlt = "icons/om/scheduler24.png";
    /**
     * From here the paths live under icons/vb instead of icons/om.
     */
    public static final String components16Icon = "icons/vb/components16.png";
    /**
     * Same path as components16Icon.
     */
    public static final String components16IconAlt = "icons/vb/components16.png";
    public static final String button24Icon = "icons/vb/button24.png";
    public static final String button16Icon = "icons/vb/button16.png";
    public static final String toggle24Icon = "icons/vb/toggle24.png";
    public static final String toggle16Icon = "icons/vb/toggle16.png";
    public static final String image24Icon = "icons/vb/image24.png";
    public static final String image16Icon = "icons/vb/image16.png";
    public static final String oneButton24Icon = "icons/vb/oneButton24.png";
    public static final String oneButton16Icon = "icons/vb/oneButton16.png";
    public static final String gps16Icon = "icons/vb/gps16.png";
    public static final String txt24Icon = "icons/vb/txt24.png";
    public static final String txt16Icon = "icons/vb/txt16.png";
    public static final String slider24Icon = "icons/vb/slider24.png";
    public static final String slider16Icon = "icons/vb/slider16.png";
    public static final String gauge24Icon = "icons/vb/gauge24.png";
    public static final String gauge16Icon = "icons/vb/gauge16.png";
    public static final String radio24Icon = "icons/vb/radio24.png";
    public static final String radio16Icon = "icons/vb/radio16.png";
    /**
     * Unlike their neighbours, these two are GIF files.
     */
    public static final String connectionStatus24Icon = "icons/vb/connection_s24.gif";
    public static final String connectionStatus16Icon = "icons/vb/connection_s16.gif";
    public static final String action24Icon = "icons/vb/action24.png";
    public static final String action16Icon = "icons/vb/action16.png";
    public static final String function24Icon = "icons/vb/function24.png";
    public static final String function16Icon = "icons/vb/function16.png";
    public static final String variableOp24Icon = "icons/vb/variableop24.png";
    public static final String variableOp16Icon = "icons/vb/variableop16.png";
    public static final String comment24Icon = "icons/vb/comment24.png";
    public static final String comment16Icon = "icons/vb/comment16.png";
    public static final String decision24Icon = "icons/vb/decision24.png";
    public static final String decision16Icon = "icons/vb/decision16.png";
    public static final String layout24Icon = "icons/vb/layout24.png";
    public static final String layout16Icon = "icons/vb/layout16.png";
    public static final String page48Icon = "icons/vb/page48.png";
    public static final String noImageIcon = "icons/vb/noimage.png";
    // design
    public static final String design24Icon = "icons/vb/design24.png";
    // symulator
    public static final String simulatorUi24Icon = "icons/vb/simulator_UI24.png";

    /**
     * A JPEG background image; it is resolved through the same descriptor path as the PNG icons.
     */
    public final static String panelBackgroundImage = "icons/vb/panel_bg.jpg";
    public static final String buttonNewIcon = "icons/button_new.png";
    public static final String buttonOpenIcon = "icons/button_open.png";
    public static final String closeIcon = "icons/close.png";
    public static final String delete16Icon = "icons/om/delete16.png";
    public static final String up16Icon = "icons/om/up16.png";
    /**
     * This one sits under icons/vb while up16Icon sits under icons/om.
     */
    public static final String down16Icon = "icons/vb/down16.png";
    public static final String refreshIcon = "icons/om/refresh.png";
    public static final String zoomIn24Icon = "icons/om/zoom_in24.png";
    public static final String zoomOut24Icon = "icons/om/zoom_out24.png";
    public static final String gpsIcon = "icons/om/gps.png";
    // toolbar
    public static final String discoveryIcon = "icons/toolbar/discovery.png";
    public static final String installApplicationsIcon = "icons/toolbar/install_applications.png";
    public static final String guiIcon = "icons/toolbar/gui.png";
    public static final String toolbarContainerIcon = "icons/toolbar/container.png";
    public static final String newCluIcon = "icons/toolbar/new_clu.png";
    public static final String cleanIcon = "icons/toolbar/clean.png";
    public static final String multiUpIcon = "icons/toolbar/multiup.png";
    public static final String hardwarePeripheryIcon = "icons/toolbar/hardware_periphery.png";
    public static final String plugDisconnectIcon = "icons/toolbar/plug_disconnect.png";
    public static final String newScriptIcon = "icons/toolbar/new_script.png";
    public static final String importScriptIcon = "icons/toolbar/import_script.png";
    public static final String launchOnCluIcon = "icons/toolbar/launch_on_clu.png";
    public static final String skinsIcon = "icons/toolbar/skins.png";
    public static final String diagramContainerIcon = "icons/toolbar/diagram_container.png";
    public static final String newDiagramIcon = "icons/toolbar/new_diagram.png";
    public static final String importDiagramIcon = "icons/toolbar/import_diagram.png";
    public static final String sendZipIcon = "icons/toolbar/send_zip.png";
    public static final String createZipIcon = "icons/toolbar/create_zip.png";
    public static final String deleteIcon = "icons/toolbar/delete.png";
    // sygnał
    public static final String wirelessIcon = "icons/om/wireless_icon.png";
    /**
     * One image per signal level, numbered 1 to 5.
     */
    public static final String signalStrength1Icon = "icons/om/signalStrength1.png";
    public static final String signalStrength2Icon = "icons/om/signalStrength2.png";
    public static final String signalStrength3Icon = "icons/om/signalStrength3.png";
    public static final String signalStrength4Icon = "icons/om/signalStrength4.png";
    public static final String signalStrength5Icon = "icons/om/signalStrength5.png";
    public static final String controll24Icon = "icons/om/controll24.png";
    public static final String play24Icon = "icons/om/play24.png";
    public static final String schemeIcon = "icons/om/scheme.png";
    /**
     * Same path as the private add16Icon used by getIconPath, exposed publicly under another name.
     */
    public static final String add16IconAlt = "icons/om/add16.png";
    public static final String add24Icon = "icons/om/add24.png";
    public static final String refresh16Icon = "icons/om/refresh16.png";
    public static final String properties24Icon = "icons/om/properties24.png";
    public static final String feed24Icon = "icons/om/feed24.png";
    public static final String pages24Icon = "icons/om/pages24.png";
    public static final String appearance24Icon = "icons/om/appearance24.png";
    public static final String rotateLeftIcon = "icons/om/rotate_left.png";
    public static final String rotateLeftPushedIcon = "icons/om/rotate_left_pushed.png";
    public static final String rotateRightIcon = "icons/om/rotate_right.png";
    public static final String rotateRightPushedIcon = "icons/om/rotate_right_pushed.png";
    public static final String infoGreenIcon = "icons/om/info_green.png";
    public static final String warning48Icon = "icons/warning48.png";

    // obrazek podłączenia do CLU
    public static final String connectToCluDescImage = "icons/connect_to_clu_desc_image.png";

    // loga
    public static final String brandLogo = "icons/logo_GRENTON.png";
    public static final String omAboutLogo = "icons/logo_om_about.png";
    public final static String companyLogo = "icons/logo_peldelia.png";

    // banery
    public final static String autogeneratorGuiBanner = "icons/banners/autogenerator_GUI.jpg";
    public final static String interfaceBanner = "icons/banners/interfejs.jpg";
    public final static String interfaceWebBanner = "icons/banners/strona_dla_interfejsu.jpg";
    public final static String projectSelectionBanner = "icons/banners/wybor_projektu.jpg";
    public final static String scriptBanner = "icons/banners/bannery_skrypt.jpg";
    public final static String installationBanner = "icons/banners/Instalacja.jpg";
    public final static String installation6Banner = "icons/banners/Instalacja_6.jpg";
    public final static String defaultBanner = "icons/banners/default.png";

    // ################## Ikony wykorzystywane w oknach dialogowych
    // Ikona informacji
    public static final String messageInfo48Icon = "icons/messageInfo48.png";
    // Ikona ostrzezenia
    public static final String messageWarning48Icon = "icons/messageWarning48.png";
    // Ikona bledu
    public static final String messageError48Icon = "icons/messageError48.png";
    public static final String messageError16Icon = "icons/messageError16.png";
    // Ikona pytania
    public static final String messageQuestion48Icon = "icons/messageQuestion48.png";
    public static final String buttonUncheckIcon = "icons/buttonUncheck.png";
    public static final String buttonCheckIcon = "icons/buttonCheck.png";
    public static final String treeGroupCluIcon = "icons/om/tree_group_clu.png";
    public static final String treeGroupCluInactiveIcon = "icons/om/tree_group_clu_inactive.png";
    public static final String treeGroupModuleIcon = "icons/om/tree_group_module.png";
    public static final String treeGroupModuleInactiveIcon = "icons/om/tree_group_module_inactive.png";
    public static final String treeGroupTypeIcon = "icons/om/tree_group_type.png";
    public static final String treeGroupTypeInactiveIcon = "icons/om/tree_group_type_inactive.png";
    public static final String treeGroupContainerIcon = "icons/om/tree_group_container.png";
    public static final String treeGroupContainerInactiveIcon = "icons/om/tree_group_container_inactive.png";
    public static final String treeGroupInputIcon = "icons/om/tree_group_input.png";
    public static final String treeGroupInputInactiveIcon = "icons/om/tree_group_input_inactive.png";
    public static final String treeGroupOutputIcon = "icons/om/tree_group_output.png";
    public static final String treeGroupOutputInactiveIcon = "icons/om/tree_group_output_inactive.png";
    /**
     * One image per size, at 160, 240, 320 and 640.
     */
    public static final String oneButton160ActiveIcon = "icons/OneButton/160_active.png";
    public static final String oneButton240ActiveIcon = "icons/OneButton/240_active.png";
    public static final String oneButton320ActiveIcon = "icons/OneButton/320_active.png";
    public static final String oneButton640ActiveIcon = "icons/OneButton/640_active.png";

    /**
     * Metoda wczytuje obrazek z pliku
     * 
     * @param filePath
     *        sciezka pliku z obrazkiem
     */
    public static Image loadImage(String filePath) {
        // filePath is an ordinary file-system path, not a plugin-relative path as in getImage.
        Image image = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // Needs a running workbench for its Display. On success the caller gets a fresh Image
            // that is not in the registry, so the caller is responsible for disposing it.
            image = new Image(PlatformUI.getWorkbench().getDisplay(), fis);
            // Wraps the loaded image in a descriptor. getImage(filePath) can later use it when the
            // plugin lookup for the same string returns null.
            ImageDescriptor id = ImageDescriptor.createFromImage(image);
            imageDescriptors.put(filePath, id);
        } catch (FileNotFoundException e) {
            String title = Messages.message_notfoundimage_lblTitle;
            String message = Messages.message_notfoundimage_lblNoImageInProject + " "
                    + filePath;
            MessageDialogs.showMessage(title, message);
            // On failure the placeholder comes from the shared registry through getImage, so
            // unlike the success case, this image is shared and must not be disposed by the
            // caller.
            image = getImage(noImageIcon);
        } finally {
            // The stream is closed on both the success and failure paths.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // obrazek jest już wczytany
                }
            }
        }

        return image;
    }

    /**
     * A null peripheryType throws at toUpperCase. Otherwise the name is matched
     * case-insensitively, so "Thermostat" becomes "THERMOSTAT" and gets thermostat16Icon.
     */
    public static ImageDescriptor getPeripheryImageDescriptor(String peripheryType) {
        String peripheryPath = peripheryIconPaths.get(peripheryType.toUpperCase());
        // Any name missing from the map falls back to the generic programmable periphery icon.
        if (peripheryPath == null) {
            peripheryPath = programmablePeripheryIcon;
        }

        // Returns a descriptor, not an image; it can still be null if the path is not found in the
        // bundle, and nothing here adds it to the registry.
        return getPluginImageDescriptor(peripheryPath);
    }
}
