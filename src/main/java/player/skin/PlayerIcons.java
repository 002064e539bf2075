package player.skin;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads all needed Icons for the player.
 */
public final class PlayerIcons
{
    /**
     * These are the array slots used by the slicing methods, and for four frames the slot number
     * also sets the crop offset (width times index). Changing them moves frames between slots or
     * to other parts of the strip.
     */
    private static int indexZero = 0;
    private static int indexOne = 1;
    private static int indexTwo = 2;
    private static int indexThree = 3;
    private Component host;
    public ImageIcon logo;
    public ImageIcon[] closeIcons;
    public ImageIcon[] maxIcons;
    public ImageIcon[] minIcons;
    public ImageIcon[] restoreIcons;
    public ImageIcon background;
    public ImageIcon captionBar;
    private ImageIcon topLeftFrame;
    public ImageIcon toolBackground;
    public ImageIcon toolBackgroundCenter;
    public ImageIcon[] openIcons;
    public ImageIcon[] infoIcons;
    public ImageIcon seekThumb;
    public ImageIcon toolBarLeft;
    public ImageIcon toolBarRight;
    public ImageIcon[] playIcons;
    public ImageIcon[] pauseIcons;
    public ImageIcon[] stopIcons;
    public ImageIcon[] forwardIcons;
    public ImageIcon[] backwardIcons;
    public ImageIcon speedLeft;
    public ImageIcon speedRight;
    public ImageIcon speedCenter;
    private ImageIcon loadingFrame1;
    private ImageIcon loadingFrame2;
    private ImageIcon loadingFrame3;
    private ImageIcon loadingFrame4;
    private ImageIcon loadingFrame5;
    private ImageIcon loadingFrame6;
    private ImageIcon loadingFrame7;
    private ImageIcon loadingFrame8;
    
		/**
		 * Constructs a PlayerIcons Object without a Host Component;
		 * an unshown Canvas makes the sliced images
		 */
    public PlayerIcons()
    {
        // The Canvas is only used as a factory for createImage on producers, which goes through
        // the toolkit, so it never needs to be shown or added to a window.
        this.host = new Canvas();
        loadIcons();
    }
    
		/**
		 * Constructs a PlayerIcons Object with a given Host Component
		 * @param host Component to host the Icons
		 */
    public PlayerIcons(Component host)
    {
        // host must not be null, because every sliced frame is created through it during
        // loadIcons.
        this.host = host;
        loadIcons();
    }
    
		/**
		 * Loads the necessary Icons from the resource file
		 */
    private void loadIcons()
    {
        //get class loader
        ClassLoader cl = this.getClass().getClassLoader();
        //load logo
        logo = new ImageIcon(cl.getResource("resources/res/scamplayer.png"));
        //load system close button
        ImageIcon closeIcon = new ImageIcon(
                cl.getResource("resources/res/SystemCloseIcons.png"));
        // Each array is allocated before its slice call because the slicing method only writes
        // into the array it is given.
        closeIcons = new ImageIcon[3];
        sliceThreeFrames(closeIcon.getImage(),closeIcons);
        //load system maximize button
        ImageIcon maxIcon = new ImageIcon(
                cl.getResource("resources/res/SystemMaxIcons.png"));
        maxIcons = new ImageIcon[3];
        sliceThreeFrames(maxIcon.getImage(),maxIcons);
        //load system minimize button
        ImageIcon minIcon = new ImageIcon(
                cl.getResource("resources/res/SystemMinIcons.png"));
        minIcons = new ImageIcon[3];
        sliceThreeFrames(minIcon.getImage(),minIcons);
        //load system restore button
        ImageIcon restoreIcon = new ImageIcon(
                cl.getResource("resources/res/SystemRestoreIcons.png"));
        restoreIcons = new ImageIcon[3];
        sliceThreeFrames(restoreIcon.getImage(),restoreIcons);
        //load main background
        background = new ImageIcon(cl.getResource("resources/res/bg.png"));
        //load caption bar
        captionBar = new ImageIcon(cl.getResource("resources/res/frame_caption.png"));
        //load frame_topleft
        new ImageIcon(cl.getResource("resources/res/frame_topleft.png"));
        //load tool background
        toolBackground = new ImageIcon(cl.getResource("resources/res/tool_bk.png"));
        //load tool background center
        toolBackgroundCenter = new ImageIcon(cl.getResource("resources/res/tool_bk_center.png"));
        //load open Button
        ImageIcon openIcon = new ImageIcon(cl.getResource("resources/res/button_open.png"));
        // The open, info, stop, forward and backward strips all use 27 x 27 frames.
        openIcons = new ImageIcon[4];
        sliceFourFrames(openIcon.getImage(), openIcons,
                27,
                27);
        //load info Button
        ImageIcon infoIcon = new ImageIcon(cl.getResource("resources/res/button_info.png"));
        infoIcons = new ImageIcon[4];
        sliceFourFrames(infoIcon.getImage(), infoIcons,
                27,
                27);
        //load seek thumb
        seekThumb = new ImageIcon(cl.getResource("resources/res/seek_thumb.png"));
        //load toolbar left
        toolBarLeft = new ImageIcon(cl.getResource("resources/res/tool_bk_left.png"));
        //load toolbar right
        toolBarRight = new ImageIcon(cl.getResource("resources/res/tool_bk_right.png"));
        //load play Button
        ImageIcon playIcon = new ImageIcon(cl.getResource("resources/res/button_play.png"));
        // Play and pause use larger 47 x 42 frames, so their strips must be at least 188 pixels
        // wide (offsets 0, 47, 94, 141).
        playIcons = new ImageIcon[4];
        sliceFourFrames(playIcon.getImage(),playIcons,
                47,
                42);
        //load pause Button
        ImageIcon pauseIcon = new ImageIcon(cl.getResource("resources/res/button_pause.png"));
        pauseIcons = new ImageIcon[4];
        sliceFourFrames(pauseIcon.getImage(),pauseIcons,
                47,
                42);
        //load stop Button
        ImageIcon stopIcon = new ImageIcon(cl.getResource("resources/res/button_stop.png"));
        stopIcons = new ImageIcon[4];
        sliceFourFrames(stopIcon.getImage(),stopIcons,
                27,
                27);
        //load forward Button
        ImageIcon forwardIcon = new ImageIcon(
                cl.getResource("resources/res/button_forward.png"));
        forwardIcons = new ImageIcon[4];
        sliceFourFrames(forwardIcon.getImage(),forwardIcons,
                27,
                27);
        //load backward Button
        ImageIcon backwardIcon = new ImageIcon(
                cl.getResource("resources/res/button_backward.png"));
        backwardIcons = new ImageIcon[4];
        sliceFourFrames(backwardIcon.getImage(), backwardIcons,
                27,
                27);
        //load speed left button
        speedLeft = new ImageIcon(cl.getResource("resources/res/button_speed_left.png"));
        //load speed right button
        speedRight = new ImageIcon(cl.getResource("resources/res/button_speed_right.png"));
        //load speed center button
        speedCenter = new ImageIcon(cl.getResource("resources/res/button_speed_center.png"));
        //load loading frame 1
        new ImageIcon(cl.getResource("resources/res/loading_1.png"));
        //load loading frame 2
        new ImageIcon(cl.getResource("resources/res/loading_2.png"));
        //load loading frame 3
        new ImageIcon(cl.getResource("resources/res/loading_3.png"));
        //load loading frame 4
        new ImageIcon(cl.getResource("resources/res/loading_4.png"));
        //load loading frame 5
        new ImageIcon(cl.getResource("resources/res/loading_5.png"));
        //load loading frame 6
        new ImageIcon(cl.getResource("resources/res/loading_6.png"));
        //load loading frame 7
        new ImageIcon(cl.getResource("resources/res/loading_7.png"));
        //load loading frame 8
        new ImageIcon(cl.getResource("resources/res/loading_8.png"));
    }
    
    /**
     * Performs the same loading as loadIcons and replaces every public icon field and frame array
     * with new instances.
     */
    private void loadIconFields()
    {
        //get class loader
        ClassLoader cl = this.getClass().getClassLoader();
        //load logo
        logo = new ImageIcon(cl.getResource("resources/res/scamplayer.png"));
        //load system close button
        ImageIcon closeIcon = new ImageIcon(
                cl.getResource("resources/res/SystemCloseIcons.png"));
        closeIcons = new ImageIcon[3];
        sliceThreeFrames(closeIcon.getImage(),closeIcons);
        //load system maximize button
        ImageIcon maxIcon = new ImageIcon(
                cl.getResource("resources/res/SystemMaxIcons.png"));
        maxIcons = new ImageIcon[3];
        sliceThreeFrames(maxIcon.getImage(),maxIcons);
        //load system minimize button
        ImageIcon minIcon = new ImageIcon(
                cl.getResource("resources/res/SystemMinIcons.png"));
        minIcons = new ImageIcon[3];
        sliceThreeFrames(minIcon.getImage(),minIcons);
        //load system restore button
        ImageIcon restoreIcon = new ImageIcon(
                cl.getResource("resources/res/SystemRestoreIcons.png"));
        restoreIcons = new ImageIcon[3];
        sliceThreeFrames(restoreIcon.getImage(),restoreIcons);
        //load main background
        background = new ImageIcon(cl.getResource("resources/res/bg.png"));
        //load caption bar
        captionBar = new ImageIcon(cl.getResource("resources/res/frame_caption.png"));
        //load frame_topleft
        new ImageIcon(cl.getResource("resources/res/frame_topleft.png"));
        //load tool background
        toolBackground = new ImageIcon(cl.getResource("resources/res/tool_bk.png"));
        //load tool background center
        toolBackgroundCenter = new ImageIcon(cl.getResource("resources/res/tool_bk_center.png"));
        //load open Button
        ImageIcon openIcon = new ImageIcon(cl.getResource("resources/res/button_open.png"));
        openIcons = new ImageIcon[4];
        sliceFourFrames(openIcon.getImage(), openIcons,
                27,
                27);
        //load info Button
        ImageIcon infoIcon = new ImageIcon(cl.getResource("resources/res/button_info.png"));
        infoIcons = new ImageIcon[4];
        sliceFourFrames(infoIcon.getImage(), infoIcons,
                27,
                27);
        //load seek thumb
        seekThumb = new ImageIcon(cl.getResource("resources/res/seek_thumb.png"));
        //load toolbar left
        toolBarLeft = new ImageIcon(cl.getResource("resources/res/tool_bk_left.png"));
        //load toolbar right
        toolBarRight = new ImageIcon(cl.getResource("resources/res/tool_bk_right.png"));
        //load play Button
        ImageIcon playIcon = new ImageIcon(cl.getResource("resources/res/button_play.png"));
        playIcons = new ImageIcon[4];
        sliceFourFrames(playIcon.getImage(),playIcons, 
                47,
                42);
        //load pause Button
        ImageIcon pauseIcon = new ImageIcon(cl.getResource("resources/res/button_pause.png"));
        pauseIcons = new ImageIcon[4];
        sliceFourFrames(pauseIcon.getImage(),pauseIcons, 
                47,
                42);
        //load stop Button
        ImageIcon stopIcon = new ImageIcon(cl.getResource("resources/res/button_stop.png"));
        stopIcons = new ImageIcon[4];
        sliceFourFrames(stopIcon.getImage(),stopIcons, 
                27,
                27);
        //load forward Button
        ImageIcon forwardIcon = new ImageIcon(
                cl.getResource("resources/res/button_forward.png"));
        forwardIcons = new ImageIcon[4];
        sliceFourFrames(forwardIcon.getImage(),forwardIcons, 
                27,
                27);
        //load backward Button
        ImageIcon backwardIcon = new ImageIcon(
                cl.getResource("resources/res/button_backward.png"));
        backwardIcons = new ImageIcon[4];
        sliceFourFrames(backwardIcon.getImage(), backwardIcons,
                27,
                27);
        //load speed left button
        speedLeft = new ImageIcon(cl.getResource("resources/res/button_speed_left.png"));
        //load speed right button
        speedRight = new ImageIcon(cl.getResource("resources/res/button_speed_right.png"));
        //load speed center button
        speedCenter = new ImageIcon(cl.getResource("resources/res/button_speed_center.png"));
        //load loading frame 1
        new ImageIcon(cl.getResource("resources/res/loading_1.png"));
        //load loading frame 2
        new ImageIcon(cl.getResource("resources/res/loading_2.png"));
        //load loading frame 3
        new ImageIcon(cl.getResource("resources/res/loading_3.png"));
        //load loading frame 4
        new ImageIcon(cl.getResource("resources/res/loading_4.png"));
        //load loading frame 5
        new ImageIcon(cl.getResource("resources/res/loading_5.png"));
        //load loading frame 6
        new ImageIcon(cl.getResource("resources/res/loading_6.png"));
        //load loading frame 7
        new ImageIcon(cl.getResource("resources/res/loading_7.png"));
        //load loading frame 8
        new ImageIcon(cl.getResource("resources/res/loading_8.png"));
    }
    
    /**
     * Fills dest slots 0 to 3 with the four frames in left-to-right order, so dest needs at least
     * four entries or the last store throws ArrayIndexOutOfBoundsException.
     */
    private void sliceFourFrames(Image sourceImage, ImageIcon[] dest, 
            int width, int height)
    {
        //create producer and filter
        ImageProducer sourceProducer = sourceImage.getSource();
        // Frames lie side by side in one horizontal strip, so frame i is cropped at x = width * i,
        // y = 0. With 27 x 27 frames the offsets are 0, 27, 54 and 81, so the strip must be at
        // least 108 pixels wide.
        CropImageFilter filterCrop = new CropImageFilter(0, 0, width, height);
        // Each crop builds a new image from the shared source producer through the host component;
        // the source image itself is never changed.
        Image frame = host.createImage(
                new FilteredImageSource(sourceProducer, filterCrop));
        //set first frame
        dest[indexZero] = new ImageIcon(frame);

        //set second frame
        filterCrop = new CropImageFilter(0 + width, 0, width, height);
        frame = host.createImage(
                new FilteredImageSource(sourceProducer, filterCrop));
        dest[indexOne] = new ImageIcon(frame);

        //set third frame
        filterCrop = new CropImageFilter(0 + width * indexTwo, 0, width, height);
        frame = host.createImage(
                new FilteredImageSource(sourceProducer, filterCrop));
        dest[indexTwo] = new ImageIcon(frame);

        //set fourth frame
        filterCrop = new CropImageFilter(0 + width * indexThree, 0, width, height);
        frame = host.createImage(
                new FilteredImageSource(sourceProducer, filterCrop));
        dest[indexThree] = new ImageIcon(frame);
    }

    /**
     * Fills dest slots 0 to 2 with three frames in left-to-right order, so dest needs at least
     * three entries.
     */
    private void sliceThreeFrames(Image sourceImage, ImageIcon[] dest)
    {
        //create producer and filter
        ImageProducer sourceProducer = sourceImage.getSource();
        // Frames here have a fixed size of 20 x 20 at x = 0, 20 and 40, so the source strip must
        // be at least 60 pixels wide and 20 high.
        CropImageFilter filterCrop = new CropImageFilter(0, 0, 20, 20);
        Image frame = host.createImage(
                new FilteredImageSource(sourceProducer, filterCrop));
        dest[indexZero] = new ImageIcon(frame);

        //set second frame
        filterCrop = new CropImageFilter(20, 0, 20, 20);
        frame = host.createImage(
                new FilteredImageSource(sourceProducer, filterCrop));
        dest[indexOne] = new ImageIcon(frame);

        //set third frame
        filterCrop = new CropImageFilter(40, 0, 20, 20);
        frame = host.createImage(
                new FilteredImageSource(sourceProducer, filterCrop));
        dest[indexTwo] = new ImageIcon(frame);
    }
		
		private static void doNothing()
		{
		}

}
