package pt.cec.guinchofw;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * Works out view frames from alignment modes and places views in a parent. Sizes are always
 * resolved before positions, because bottom anchoring, right alignment and centering subtract the
 * final size. Every proportional mode reads parentView.frame, so the parent must already have its
 * frame.
 */
public class GuinchoKit {

    static final int FINISHED_GET_CHECK = 1023;
    public Boolean isPortrait = false;
    public Boolean isLandscape = true;
    public Boolean isRetina = false;
    /** screen resolution */
    public int screenHeight, screenWidth;
    public int statusBarHeight;
    /** Window */
    public cWindow cwindow;
    public Boolean adjustForStatusBar;
    public float horizontalMargin, verticalMargin;
    /** screen scale */
    public double screenScale;
    public double xDpi, yDpi;
    public Boolean isPhone, isTablet;
    public boolean isRetina2 = false;
    public boolean xSmallScreen = false;
    public boolean isSmallTablet = false;
    public float densityMultiplier;
    public String deviceModel;
    public float scaledPx;
    Handler handler;
    String LOG_TAG = "GuinchoFw";
    /**
     * Set to true only by the two-argument constructor. Every add and update method checks it
     * first and returns without doing anything when it is false.
     */
    Boolean doIt;
    public Activity delegate;
    public Context appContext;
    /**
     * Zero-size frame. Both constructors overwrite the CGRect default of 100 by 100.
     */
    public CGRect  G_NIL_FRAME = new CGRect();


    /**
     * Leaves delegate, appContext, cwindow and doIt unset.
     */
    public GuinchoKit() {
        // DO NOT USE THIS CONSTRUCTOR
        log("begin guinchoKit");
		/* some stuff needs to be initialized */
        adjustForStatusBar = false;
        horizontalMargin = 0.0f;
        verticalMargin = 0.0f;
        G_NIL_FRAME.CGRectMake(0.0, 0.0, 0.0, 0.0);
    }

    public GuinchoKit( Activity sourceDelegate, Context context )
    {
        log("begin guinchoKit ----");
		// Margins and G_NIL_FRAME are assigned before cWindow is built, so they already hold their
		// values when the window receives this kit.
		doIt = true;
        delegate = sourceDelegate;
        appContext = context;
        log("begin guinchoKit");
        adjustForStatusBar = false;
        horizontalMargin = 0.0f;
        verticalMargin = 0.0f;
        G_NIL_FRAME.CGRectMake(0.0, 0.0, 0.0, 0.0);
        cwindow = new cWindow(this);	// must be executed before calling cwindow.initialize()
        cwindow.initialize();
    }

    public void log(String s) {
        Log.v( LOG_TAG, s );
    }

    public Boolean getState() {
        return doIt;
    }

    /** converts from cm to pixels
     * @param value
     * @return pixels
     */
    public float convertCmToPixels(float value) {
        // Converts centimetres through inches (2.54 cm each) using the vertical dpi, also for
        // horizontal margins. Example: yDpi 320 and 1 cm give about 126 px, or 63 when isRetina. A
        // margin of 0 gives 0.
        if (isRetina)
            return (float) yDpi * (value / 2.54f) / 2.0f;
        else
            return (float) yDpi * (value / 2.54f);
    }

    /**
     *
     * @param view the UIView to add to the screen
     * @param parentView : the UIView that receives the view
     * @param xAlign : can be G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT or G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_ANCHORED_TO_BOTTOM, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param widthAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param pX : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param pY : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param sX : size.x
     * @param sY : size.y
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     */
    public void addUIViewToScreen(UIView view,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, double pX, double pY, double sX, double sY, CGRect bbox ) {
        if (!doIt) return;
        // The view starts with a zero frame, is laid out against the parent, and only then is
        // added to it.
        CGRect f = new CGRect();
        f.CGRectMake(0.0, 0.0, 0.0, 0.0);
        view.initWithFrame(f);
        this.updateUIViewOnScreen(view, parentView, xAlign, yAlign, widthAlignmentType, pX, pY, sX, sY, bbox);
        parentView.addUIView(view);
    }

    /**
     *
     * @param view the UIView to place on the screen
     * @param parentView : the UIView that holds the view
     * @param xAlign : can be G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT or G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_ANCHORED_TO_BOTTOM, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param widthAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param pX : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param pY : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param sX : size.x
     * @param sY : size.y
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     */
    public void updateUIViewOnScreen( UIView view,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, double pX, double pY, double sX, double sY, CGRect bbox) {
        if (!doIt) return;
        CGRect f = new CGRect();
        // Width is a fraction of the parent width. The passed sY is discarded and the height
        // follows the parent's aspect ratio. Example: parent 1000 by 500 and sX 0.5 give 500 by
        // 250. A parent width of 0 makes the height NaN.
        if (widthAlignmentType == GuinchoKit.G_PROPORTIONAL_TO_PARENT ) {
            sX = sX * parentView.frame.sX;
            sY = (parentView.frame.sY / parentView.frame.sX) * sX ;
        }
        // Vertical position comes after sizing, since bottom anchoring and centering need the
        // final sY. G_ABSOLUTE and unknown modes keep pY in pixels as passed.
        switch( yAlign ) {
            case G_ANCHORED_TO_TOP:
                pY = 0;
                break;
            case G_ANCHORED_TO_BOTTOM:
                // Flush with the parent's bottom edge. This overload applies no vertical margin.
                pY = parentView.frame.sY - sY;
                break;
            case G_ABSOLUTE:
                break;
            case G_BOUNDING_BOX_CENTERED:
                // Centres the view inside bbox, which is read only in this mode. Example: bbox pY
                // 100 and height 200 with a view height of 50 give 175.
                pY = (bbox.sY/2.0  ) - (sY/2.0)  + bbox.pY;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                // pY is a fraction of the parent height: 0.25 of 800 gives 200.
                pY = parentView.frame.sY * pY;
                break;
            default:
                break;
        }

        // Only these two modes move the view horizontally; any other xAlign keeps pX as passed.
        switch (xAlign) {
            case G_BOUNDING_BOX_CENTERED:
                pX = (bbox.sX/2.0) - sX/2.0  + bbox.pX;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pX = parentView.frame.sX * pX;
                break;
            default:
                break;
        }
        f.CGRectMake( pX, pY, sX, sY );
        view.setFrame(f);
    }

    /**
     *
     * @param view the UIView to add to the screen
     * @param parentView : the UIView that receives the view
     * @param xAlign : can be G_CENTERED_ON_PARENT, G_RIGHT_ALIGNED, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_CENTERED_ON_PARENT, G_ANCHORED_TO_BOTTOM, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param widthAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param heightAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param pX : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param pY : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param sX : size.x
     * @param sY : size.y
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     */
    public void addUIViewToScreen( UIView view,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, int heightAlignmentType, double pX, double pY, double sX, double sY, CGRect bbox  ) {

        if (!doIt) return;
        CGRect f = new CGRect();
        f.CGRectMake(0.0, 0.0, 0.0, 0.0);
        view.initWithFrame(f);
        this.updateUIViewOnScreen( view, parentView, xAlign, yAlign, widthAlignmentType, heightAlignmentType, pX, pY, sX, sY, bbox);
        parentView.addUIView(view);
    }

    /**
     *
     * @param view the UIView to place on the screen
     * @param parentView : the UIView that holds the view
     * @param xAlign : can be G_CENTERED_ON_PARENT, G_RIGHT_ALIGNED, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_CENTERED_ON_PARENT, G_ANCHORED_TO_BOTTOM, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param widthAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param heightAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param pX : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param pY : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param sX : size.x
     * @param sY : size.y
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     */
    public void updateUIViewOnScreen( UIView view,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, int heightAlignmentType, double pX, double pY, double sX, double sY, CGRect bbox ) {

        if (!doIt) return;
        CGRect f = new CGRect();
        // Width and height scale independently here, so the parent's aspect ratio is not kept.
        if (widthAlignmentType == GuinchoKit.G_PROPORTIONAL_TO_PARENT ) {
            sX = sX * parentView.frame.sX;
        }
        if (heightAlignmentType == GuinchoKit.G_PROPORTIONAL_TO_PARENT ) {
            sY = sY * parentView.frame.sY;
        }
        switch( yAlign ) {
            case G_ANCHORED_TO_TOP:
                pY = 0;
                break;
            case G_ANCHORED_TO_BOTTOM:
                pY = parentView.frame.sY - sY;
                break;
            case G_CENTERED_ON_PARENT:
                // Example: parent height 800 and sY 200 give pY 300.
                pY = (parentView.frame.sY/2) - (sY/2);
                break;
            case G_ABSOLUTE:
                break;
            case G_BOUNDING_BOX_CENTERED:
                pY = (bbox.sY/2.0 ) - (sY/2.0) + bbox.pY;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pY = parentView.frame.sY * pY;
                break;
            default:
                break;
        }

        switch (xAlign) {
            case G_CENTERED_ON_PARENT:
                pX = (parentView.frame.sX/2.0) - (sX/2.0);
                break;
            case G_BOUNDING_BOX_CENTERED:
                pX = (bbox.sX/2.0) - sX/2.0 + bbox.pX;
                break;
            case G_RIGHT_ALIGNED:
                // Flush right, inset by horizontalMargin converted from centimetres. Example:
                // margin 0, parent width 1000 and width 200 give 800.
                pX = parentView.frame.sX - sX - convertCmToPixels( horizontalMargin );
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pX = parentView.frame.sX * pX;
                break;
            default:
                break;
        }

        f.CGRectMake( pX, pY, sX, sY );
        view.setFrame(f);
    }

    /**
     *
     * @param resource the image resource to load
     * @param image the UIImage that holds the resource
     * @param view the UIImageView to add to the screen
     * @param parentView : the UIView that receives the view
     * @param xAlign : can be G_LEFT_ALIGNED, G_CENTERED_ON_PARENT, G_RIGHT_ALIGNED, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_CENTERED_ON_PARENT, G_ANCHORED_TO_BOTTOM, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param alignment : can be G_PIXELS, G_PROPORTIONAL_TO_PARENT or G_PROPORTIONAL_TO_PARENT_Y
     * @param X : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param Y : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param W : size.x
     * @param H : size.y
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     */
    public void addImageToScreen(int resource, UIImage image, UIImageView view,  UIView parentView, int xAlign, int yAlign, int alignment, double X, double Y, double W, double H, CGRect bbox) {
        if (!doIt) return;
        CGRect f = new CGRect();
        f.CGRectMake(0.0, 0.0, 0.0, 0.0);
        view.initWithFrame(f, image.imageId);
        // Must run before the layout call, because the image size modes read image.frame for the
        // aspect ratio.
        image.init( resource );
        this.updateImageOnScreen( resource, image, view, parentView, xAlign, yAlign, alignment, X, Y, W, H, bbox);
        view.setImage(image.imageId);
        parentView.addView(view);
    }

    /**
     *
     * @param resource the image resource
     * @param image the UIImage that holds the resource
     * @param view the UIImageView to place on the screen
     * @param parentView : the UIView that holds the view
     * @param xAlign : can be G_LEFT_ALIGNED, G_CENTERED_ON_PARENT, G_RIGHT_ALIGNED, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_CENTERED_ON_PARENT, G_ANCHORED_TO_BOTTOM, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param sizeAlignment : can be G_PIXELS, G_PROPORTIONAL_TO_PARENT or G_PROPORTIONAL_TO_PARENT_Y
     * @param pX : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param pY : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param sX : size.x
     * @param sY: size.y
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     */
    public void updateImageOnScreen(int resource, UIImage image, UIImageView view,  UIView parentView, int xAlign, int yAlign, int sizeAlignment, double pX, double pY, double sX, double sY, CGRect bbox) {
        if (!doIt) return;
        CGRect f = new CGRect();
        // Sizes keep the image's own aspect ratio. A size mode outside these three cases leaves sX
        // and sY as passed.
        switch (sizeAlignment) {
            case G_PIXELS:
                // sX is in pixels and the height follows the image. Example: a 200 by 100 image
                // with sX 300 gets height 150.
                sY = image.frame.sY / image.frame.sX * sX;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                sX = sX * parentView.frame.sX;
                sY = ( image.frame.sY / image.frame.sX ) * sX ;
                break;
            case G_PROPORTIONAL_TO_PARENT_Y:
                // Height is a fraction of the parent height. The passed sX is replaced by the
                // width that matches the image ratio.
                sY = sY * parentView.frame.sY;
                sX =  image.frame.sX /  image.frame.sY * sY ;
                break;

        }

        switch( yAlign ) {
            case G_ANCHORED_TO_TOP:
                // Unlike the plain view layouts, top and left anchoring for images are inset by
                // the margins converted from centimetres.
                pY = convertCmToPixels( verticalMargin ) + 0;
                break;
            case G_ANCHORED_TO_BOTTOM:
                // Bottom anchoring is inset by the vertical margin as well.
                pY = parentView.frame.sY - sY - convertCmToPixels( verticalMargin );
                break;
            case G_CENTERED_ON_PARENT:
                pY = (parentView.frame.sY/2.0) - (sY/2.0);
                break;
            case G_ABSOLUTE:
                break;
            case G_BOUNDING_BOX_CENTERED:
                pY = (bbox.sY/2.0) - (sY/2.0) + bbox.pY;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pY = parentView.frame.sY * pY;
                break;
            default:
                break;
        }

        switch (xAlign) {

            case G_RIGHT_ALIGNED:
                pX = parentView.frame.sX - sX - convertCmToPixels( horizontalMargin );
                break;
            case G_LEFT_ALIGNED:
                pX = convertCmToPixels( horizontalMargin ) + 0;
                break;
            case G_CENTERED_ON_PARENT:
                pX = (parentView.frame.sX/2.0) - (sX/2.0);
                break;
            case G_BOUNDING_BOX_CENTERED:
                pX = (bbox.sX/2.0) - (sX/2.0) + bbox.pX;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pX = parentView.frame.sX * pX;
                break;
            case G_ABSOLUTE:
                // absolute value, shifted back by the horizontal margin
                pX = pX - convertCmToPixels( horizontalMargin );
                break;
            default:
                break;
        }

        f.CGRectMake( pX, pY, sX, sY );
        // The frame is applied by initializing the view again with the image id.
        view.initWithFrame(f, image.imageId);
    }

    /**
     *
     * @param resource the image resource to load
     * @param image the UIImage that holds the resource
     * @param view the UIImageView to add to the screen
     * @param parentView : the UIView that receives the view
     * @param xAlign : can be G_LEFT_ALIGNED, G_CENTERED_ON_PARENT, G_RIGHT_ALIGNED, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_CENTERED_ON_PARENT, G_ANCHORED_TO_BOTTOM, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param widthAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param heightAlignmentType : can be G_PROPORTIONAL_TO_PARENT, G_PROPORTIONAL_TO_PARENT_Y or G_PIXELS
     * @param X : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param Y : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param W : size.x
     * @param H : size.y
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     */
    public void addImageToScreen(int resource, UIImage image, UIImageView view,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, int heightAlignmentType, double X, double Y, double W, double H, CGRect bbox ) {
        if (!doIt) return;
        CGRect f = new CGRect();
        f.CGRectMake(0.0, 0.0, 0.0, 0.0);
        view.initWithFrame(f, image.imageId);
        image.init( resource );
        this.updateImageOnScreen( resource, image, view, parentView, xAlign, yAlign, widthAlignmentType, heightAlignmentType, X, Y, W, H, bbox );
        view.setImage(image.imageId);
        parentView.addView(view);
    }

    /**
     *
     * @param resource the image resource
     * @param image the UIImage that holds the resource
     * @param view the UIImageView to place on the screen
     * @param parentView : the UIView that holds the view
     * @param xAlign : can be G_LEFT_ALIGNED, G_CENTERED_ON_PARENT, G_RIGHT_ALIGNED, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_CENTERED_ON_PARENT, G_ANCHORED_TO_BOTTOM, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param widthAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param heightAlignmentType : can be G_PROPORTIONAL_TO_PARENT, G_PROPORTIONAL_TO_PARENT_Y or G_PIXELS
     * @param pX : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param pY : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param sX : size.x
     * @param sY : size.y
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     */
    public void updateImageOnScreen( int resource, UIImage image, UIImageView view, UIView parentView, int xAlign, int yAlign, int widthAlignmentType, int heightAlignmentType, double pX, double pY, double sX, double sY, CGRect bbox ) {

        if (!doIt) return;
        CGRect f = new CGRect();
        if (widthAlignmentType == GuinchoKit.G_PROPORTIONAL_TO_PARENT ) {
            sX = sX * parentView.frame.sX;
        }
        // Only G_PROPORTIONAL_TO_PARENT_Y ties the size to the image ratio, and it overrides the
        // width computed above. Example: parent height 600, sY 0.5 and a 200 by 100 image give 600
        // by 300. G_PIXELS and unknown height modes keep sY as passed.
        switch( heightAlignmentType ) {
            case G_PROPORTIONAL_TO_PARENT_Y:
                sY = sY * parentView.frame.sY;
                sX =  image.frame.sX /  image.frame.sY * sY ;
                break;

            case G_PROPORTIONAL_TO_PARENT:
                sY = sY * parentView.frame.sY;
                break;

        }

        switch( yAlign ) {
            case G_ANCHORED_TO_TOP:
                pY = convertCmToPixels( verticalMargin ) + 0;
                break;
            case G_ANCHORED_TO_BOTTOM:
                pY = parentView.frame.sY - sY - convertCmToPixels( verticalMargin );
                break;
            case G_CENTERED_ON_PARENT:
                pY = (parentView.frame.sY/2) - (sY/2);
                break;
            case G_ABSOLUTE:
                break;
            case G_BOUNDING_BOX_CENTERED:
                pY = (bbox.sY/2.0) - (sY/2.0) + bbox.pY;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pY = parentView.frame.sY * pY;
                break;
            default:
                break;
        }

        switch (xAlign) {


            case G_RIGHT_ALIGNED:
                pX = parentView.frame.sX - sX - convertCmToPixels( horizontalMargin );
                break;
            case G_LEFT_ALIGNED:
                pX = convertCmToPixels( horizontalMargin ) + 0;
                break;
            case G_CENTERED_ON_PARENT:
                pX = (parentView.frame.sX/2) - (sX/2);
                break;
            case G_BOUNDING_BOX_CENTERED:
                pX = (bbox.sX/2.0) - (sX/2.0) + bbox.pX;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pX = parentView.frame.sX * pX;
                break;
            case G_ABSOLUTE:
                // absolute value, shifted back by the horizontal margin
                pX = pX - convertCmToPixels( horizontalMargin );
                break;
            default:
                break;
        }

        f.CGRectMake( pX, pY, sX, sY );
        view.initWithFrame(f, image.imageId);
    }


    /**
     *
     * @param text str to the contents of the textview.
     * @param textArea the UITextView to add to the screen
     * @param parentView UIView to which we are associating the textArea
     * @param xAlign : can be G_CENTERED_ON_PARENT, G_RIGHT_ALIGNED, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param widthAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param heightAlignmentType : not used for the layout
     * @param X : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param Y : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param W : width
     * @param H : height
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     * @param textAlignmentType text alignment passed to the textArea
     * @param bkColor: color used as the background of the widget
     */
    public void addTextViewToScreen(String text, UITextView textArea,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, int heightAlignmentType, double X, double Y, double W, double H, CGRect bbox, int textAlignmentType, int bkColor ) {
        if (!doIt) return;
        CGRect f = new CGRect();
        f.CGRectMake(0.0, 0.0, 0.0, 0.0);
        // The text area gets its frame and text inside the update. Alignment and background colour
        // are set only afterwards, and the view is added last.
        this.updateTextViewOnScreen( text, textArea, parentView, xAlign, yAlign, widthAlignmentType, heightAlignmentType, X, Y, W, H, bbox, textAlignmentType, bkColor );
        textArea.setAlignment(textAlignmentType);
        textArea.setBackgroundColor(bkColor);
        parentView.addView(textArea);
    }

    /**
     *
     * @param text str to the contents of the textview.
     * @param textArea the UITextView to place on the screen
     * @param parentArea UIView to which we are associating the textArea
     * @param xAlign : can be G_CENTERED_ON_PARENT, G_RIGHT_ALIGNED, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param yAlign : can be G_ANCHORED_TO_TOP, G_BOUNDING_BOX_CENTERED, G_PROPORTIONAL_TO_PARENT and G_ABSOLUTE
     * @param widthAlignmentType : can be G_PROPORTIONAL_TO_PARENT or G_PIXELS
     * @param heightAlignmentType : not used here
     * @param X : origin.x as a percentage (float) of the parent's width, or an absolute value (float)
     * @param Y : origin.y as a percentage (float) of the parent's height, or an absolute value (float)
     * @param W : width
     * @param H : height
     * @param bbox : bounding box used by G_BOUNDING_BOX_CENTERED
     * @param textAlignmentType not used here
     * @param bkColor not used here
     */
    public void updateTextViewOnScreen(String text, UITextView textArea,  UIView parentArea, int xAlign, int yAlign, int widthAlignmentType, int heightAlignmentType, double X, double Y, double W, double H, CGRect bbox, int textAlignmentType, int bkColor) {
        if (!doIt) return;
        CGRect f = new CGRect();
        // Only the width can be proportional. H is always taken in pixels and heightAlignmentType
        // has no effect.
        if (widthAlignmentType == GuinchoKit.G_PROPORTIONAL_TO_PARENT)
            W = W * parentArea.frame.sX;
        // yAlign modes other than these three, including G_ABSOLUTE, keep Y as passed.
        switch (yAlign) {
            case GuinchoKit.G_PROPORTIONAL_TO_PARENT:
                Y = Y * parentArea.frame.sY;
                break;
            case GuinchoKit.G_BOUNDING_BOX_CENTERED:
                Y = (bbox.sY / 2.0) - (H / 2.0) + bbox.pY;
                break;
            case GuinchoKit.G_ANCHORED_TO_TOP:
                // Top anchoring starts below the status bar when adjustForStatusBar is set; both
                // constructors set it to false.
                if (adjustForStatusBar == true) {
                    Y = statusBarHeight;
                }
                else
                    Y = 0;
                break;
        }
        // Unlisted xAlign modes keep X unchanged.
        switch (xAlign) {
            case G_ABSOLUTE:
                break;
            case G_RIGHT_ALIGNED:
                X = parentArea.frame.sX - W - convertCmToPixels(horizontalMargin);
                break;
            case G_CENTERED_ON_PARENT:
                X = (parentArea.frame.sX / 2.0) - (W / 2.0);
                break;
            case G_BOUNDING_BOX_CENTERED:
                X = (bbox.sX / 2.0) - (W / 2.0) + bbox.pX;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                X = parentArea.frame.sX * X;
                break;
        }
        f.CGRectMake(X, Y, W, H);
        textArea.initWithFrame(f, text);
    }

    public void addUIScrollViewToScreen(UIScrollView view,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, double pX, double pY, double sX, double sY, CGRect bbox, int bkColor ) {
        if (!doIt) return;
        CGRect f = new CGRect();
        f.CGRectMake(0.0, 0.0, 0.0, 0.0);
        view.initWithFrame(f);
        this.updateUIScrollViewOnScreen(view, parentView, xAlign, yAlign, widthAlignmentType, pX, pY, sX, sY, bbox, bkColor);
        view.setBackground( bkColor );
        parentView.addUIScrollView(view);
    }


    public void updateUIScrollViewOnScreen( UIScrollView view,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, double pX, double pY, double sX, double sY, CGRect bbox, int bkColor ) {
        if (!doIt) return;
        CGRect f = new CGRect();
        // G_PROPORTIONAL_TO_PARENT keeps the parent aspect ratio and ignores sY. The stretch mode
        // scales both sizes and shortens the height by the vertical margin. Example: parent height
        // 1000, sY 0.9 and margin 0 give 900.
        switch( widthAlignmentType ) {
            case G_PROPORTIONAL_TO_PARENT:
                sX = sX * parentView.frame.sX;
                sY = (parentView.frame.sY/parentView.frame.sX) * sX ;
                break;
            case G_PROPORTIONAL_TO_PARENT_STRETCH:
                sX = sX * parentView.frame.sX;
                sY = sY * parentView.frame.sY - convertCmToPixels( verticalMargin );
                break;
            default:
                break;
        };

        switch( yAlign ) {
            case G_ANCHORED_TO_TOP:
                pY = 0;
                break;
            case G_ANCHORED_TO_BOTTOM:
                // Bottom anchoring is inset by the vertical margin.
                pY = parentView.frame.sY - sY - convertCmToPixels( verticalMargin );
                break;
            case G_ABSOLUTE:
                break;
            case G_BOUNDING_BOX_CENTERED:
                pY = (bbox.sY/2.0) - (sY/2.0) + bbox.pY;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pY = parentView.frame.sY * pY;
                break;
            default:
                break;
        }

        // Any other xAlign keeps pX unchanged.
        switch (xAlign) {
            case G_BOUNDING_BOX_CENTERED:
                pX = (bbox.sX/2.0) - sX/2.0 + bbox.pX;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pX = parentView.frame.sX * pX;
                break;

        }
        f.CGRectMake( pX, pY, sX, sY );
        view.setFrame(f);
    }

    public void addUIScrollViewToScreen(UIScrollView view,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, int heightAlignmentType, double pX, double pY, double sX, double sY, CGRect bbox, int bkColor ) {
        if (!doIt) return;
        CGRect f = new CGRect();
        f.CGRectMake(0.0, 0.0, 0.0, 0.0);
        view.initWithFrame(f);
        this.updateUIScrollViewOnScreen( view, parentView, xAlign, yAlign, widthAlignmentType, heightAlignmentType, pX, pY, sX, sY, bbox, bkColor );
        view.setBackground( bkColor );
        parentView.addUIScrollView(view);
    }


    public void updateUIScrollViewOnScreen( UIScrollView view,  UIView parentView, int xAlign, int yAlign, int widthAlignmentType, int heightAlignmentType, double pX, double pY, double sX, double sY, CGRect bbox, int bkColor ) {
        if (!doIt) return;
        CGRect f = new CGRect();
        // Both width modes scale sX by the parent width; they differ only in how the height is
        // handled.
        switch( widthAlignmentType ) {
            case G_PROPORTIONAL_TO_PARENT:
                sX = sX * parentView.frame.sX;
                break;
            case G_PROPORTIONAL_TO_PARENT_STRETCH:
                sX = sX * parentView.frame.sX;
                break;
        };
        // Height comes after width because G_PROPORTIONAL_TO_PARENT derives it from the final sX
        // and the parent ratio, not from sY.
        switch( heightAlignmentType ) {
            case G_PROPORTIONAL_TO_PARENT:
                sY = (parentView.frame.sY/parentView.frame.sX) * sX ;
                break;
            case G_PROPORTIONAL_TO_PARENT_STRETCH:
                sY = sY * parentView.frame.sY - convertCmToPixels( verticalMargin );
                break;
            case G_STRETCH_TO_BOTTOM:
                // Fills from the view's top to the parent's bottom. pY is resolved here because
                // the position switch runs later. Only G_PROPORTIONAL_TO_PARENT treats pY as a
                // fraction; any other yAlign treats it as pixels. Example: parent height 1000 and
                // pY 0.2 give height 800.
                sY = parentView.frame.sY - (yAlign == G_PROPORTIONAL_TO_PARENT ? parentView.frame.sY * pY : pY);
                break;
            default:
                break;
        }

        switch( yAlign ) {
            case G_ANCHORED_TO_TOP:
                pY = 0;
                break;
            case G_ANCHORED_TO_BOTTOM:
                pY = parentView.frame.sY - sY - convertCmToPixels( verticalMargin );
                break;
            case G_ABSOLUTE:
                break;
            case G_BOUNDING_BOX_CENTERED:
                pY = (bbox.sY/2.0  ) - (sY/2.0) + bbox.pY;
                break;
            // Keeps pY as passed, in pixels.
            case G_STRETCH_TO_BOTTOM:
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pY = parentView.frame.sY * pY;
                break;
            default:
                break;
        }

        switch (xAlign) {
            case G_BOUNDING_BOX_CENTERED:
                pX = (bbox.sX/2.0) - sX/2.0 + bbox.pX;
                break;
            case G_PROPORTIONAL_TO_PARENT:
                pX = parentView.frame.sX * pX;
                break;
        }
        f.CGRectMake( pX, pY, sX, sY );
        view.setFrame(f);
    }

    /**
     * Position modes use 1 to 7, size modes 50 and up, and proportional modes 100 and up. Several
     * switches mix position and size modes as cases, so all values must stay distinct.
     */
    public final static int G_NIL                   = -1;
    public final static int G_ANCHORED_TO_TOP        = 1;
    public final static int G_ANCHORED_TO_BOTTOM     = 2;
    public final static int G_CENTERED_ON_PARENT     = 3;
    public final static int G_BOUNDING_BOX_CENTERED  = 4;
    public final static int G_RIGHT_ALIGNED          = 5;
    public final static int G_LEFT_ALIGNED           = 6;
    public final static int G_ABSOLUTE               = 7;
    public final static int G_PIXELS                 = 50;
    public final static int G_STRETCH_TO_BOTTOM      = 51;
    public final static int G_STRETCH_TO_FONT        = 52;
    public final static int G_PROPORTIONAL_TO_PARENT = 100;
    public final static int G_PROPORTIONAL_TO_PARENT_STRETCH = 101;
    public final static int G_PROPORTIONAL_TO_PARENT_Y = 102;

}
