/*
 * Builds one row of a notification list as a UIView: a selection circle, a sensor icon, the
 * notification name, a threshold value with a < or > sign, an edit button, and thin white
 * separator lines. initWithNewNotification stores the row's data and then builds the widgets
 * through createUI, which picks drawables from the numeric sensor type and hands off to the phone
 * or tablet layout. setParameters must be called only after that build, because it writes into the
 * value label created there. Taps on the circle and the edit button go, with the row's list
 * position, to appData.currentOptionScreen, which can switch the circle icon through
 * changeImageToSelected and changeImageNotToSelected.
 */
package cec.cfloat;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import java.util.Locale;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;

/**
 * A row view whose children are all created by one of the layout methods, so none of the widget
 * fields exist before initWithNewNotification runs.
 */
class gNotification extends UIView{
    String notificationDBId;
    Boolean isDeleted;
    Boolean isNew;

    //assinaturas dos seguintes ficheiros
        int selectCircleFile;
        int selectValidationFile;
        int iconFile;
        int notificationAddFile;
    //assinaturas dos seguintes imageview
        private UIImageView selectNotificationsImageView;
        private UIImageView iconImageView;
        private UIImageView notificationAddImageView;
    //assinaturas dos imagens
        private UIImage selectNotificationImage;
        private UIImage iconImage;
        private UIImage notificationAddImage;
    //assinaturas dos text views
        private UITextView nameLabel;
        private UITextView valueLabel;
        private UITextView lessThanLabel;
    //assinaturas das linhas brancas
        private UIView whiteTopLine;
        private UIView whiteBottomLine;
    //assinaturas dos campos
        double value;
        String sensorType;
        String sensorID;
        String sensorTypeID;
        String name;
        String units;
        AppData appData;
        CGRect currentPosition;
        private Boolean hasChanged;
        /**
         * Position given at creation; it is passed to the current system's getNotificationIndex to
         * get the index that the option screen expects.
         */
        int notificationIndex;
        /**
         * Boxed and null until initWithNewNotification sets it to false; the layout tests it with
         * if(lessThan), which would throw NullPointerException on null, so init must come before
         * any layout call.
         */
        Boolean lessThan;
        CLocalization cLocalization;
    //assinaturas das strings dos labels da celula
        private String valueString;
        private String nameString;
        private String lessThanString;
    GuinchoKit guinchoKit;
    /*
    * gNotification
    *
    * Construtor da classe
    *
    */
    gNotification(GuinchoKit gK){
        super(gK);
        // Kept because every layout step reads the kit's device flags and writes its shared margin
        // fields.
        guinchoKit = gK;
    }
    /*
    * initWithNewNotification
    *
    * Inicia uma notificação
    *
    */
    void initWithNewNotification(String notifName,int notifIndex,String notifDBID, String unit, String sensor,CGRect rec,AppData data){
        name = notifName;
        notificationIndex=notifIndex;
        notificationDBId = notifDBID;
        units = unit;
        sensorType = sensor;
        appData=data;
        // The frame must be set before createUI, because the layout sizes the lines and labels
        // from frame.sX and frame.sY.
        this.frame = rec;
        cLocalization = appData.cLocalization;
        hasChanged=false;
        isDeleted=false;
        isNew=false;
        lessThan=false;
        // Called last, so the name, units, sensor type and appData it reads are already in place.
        createUI();
    }
    /*
    * createUI
    *
    * Verifica se é retina e determina os icons dos quadrados das notificações
    *
    */
    private void createUI(){
        if(guinchoKit.isRetina){
            selectCircleFile = R.drawable.icons_validation_circle_2x;
            selectValidationFile = R.drawable.icons_validation_circle_blue_2x;
            // Integer.parseInt throws NumberFormatException if sensorType is not integer text.
            // Types 5 and 6 share the air temperature icon, and any number outside 1 to 8 falls
            // back to the water temperature icon.
            switch (Integer.parseInt(sensorType)) {
                case 1:
                    iconFile = R.drawable.uv_index_2x;
                    break;
                case 2:
                    iconFile = R.drawable.water_temperature_2x;
                    break;
                case 3:
                    iconFile = R.drawable.ph_index_2x;
                    break;
                case 4:
                    iconFile = R.drawable.orp_2x;
                    break;
                case 5:
                    iconFile = R.drawable.air_temperature_2x;
                    break;
                case 6:
                    iconFile = R.drawable.air_temperature_2x;
                    break;
                case 7:
                    iconFile = R.drawable.air_pressure_2x;
                    break;
                case 8:
                    iconFile = R.drawable.humidity_2x;
                    break;
                default:
                    iconFile = R.drawable.water_temperature_2x;
                    break;
            }
        } else {
            selectCircleFile = R.drawable.icons_validation_circle_2x;
            selectValidationFile = R.drawable.icons_validation_circle_blue_2x;
            switch (Integer.parseInt(sensorType)) {
                case 1:
                    iconFile = R.drawable.uv_index_2x;
                    break;
                case 2:
                    iconFile = R.drawable.water_temperature_2x;
                    break;
                case 3:
                    iconFile = R.drawable.ph_index_2x;
                    break;
                case 4:
                    iconFile = R.drawable.orp_2x;
                    break;
                case 5:
                    iconFile = R.drawable.air_temperature_2x;
                    break;
                case 6:
                    iconFile = R.drawable.air_temperature_2x;
                    break;
                case 7:
                    iconFile = R.drawable.air_pressure_2x;
                    break;
                case 8:
                    iconFile = R.drawable.humidity_2x;
                    break;
                default:
                    iconFile = R.drawable.water_temperature_2x;
                    break;
            }
        }

        // The two flags are tested separately rather than as if/else, and each builds a complete
        // set of widgets.
        if(guinchoKit.isPhone) {
            gInitPhone();
        }
        if(guinchoKit.isTablet) {
            gInitTablet();
        }
    }
    /*
    * gInitPhone
    *
    * Inicia o screen do iPhone dependendo da perspetiva atual
    *
    */
    void gInitPhone(){
        // Orientation is read only once, at build time; nothing in this class rebuilds the row
        // when it changes.
        if(guinchoKit.isPortrait){
            gInitPhonePortrait();
        } else {
            gInitPhoneLandscape();
        }
    }
    /*
    * gInitTablet
    *
    * Inicia o screen do Ipad dependendo da perspetiva atual
    *
    */
    void gInitTablet(){
        if(guinchoKit.isPortrait){
            gInitTabletPortrait();
        } else {
            gInitTabletLandscape();
        }
    }
    /*
    * gInitPhonePortrait
    *
    * Inicia e determina os parâmetros das várias componentes da célula do iPhone vertical
    *
    */
    void gInitPhonePortrait(){
        /*
                    shape icon, still without information
                    */
        guinchoKit.horizontalMargin = 0.0f;
        // The selection circle is left-aligned and sized to 5% of the row through
        // G_PROPORTIONAL_TO_PARENT, with a zero horizontal margin.
        selectNotificationImage = new UIImage(guinchoKit);
        selectNotificationsImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(selectCircleFile,selectNotificationImage,selectNotificationsImageView, this, GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 0.05, -1, guinchoKit.G_NIL_FRAME);

         /*
                    icon
                    */
        guinchoKit.horizontalMargin = 0.0f;
        iconImage = new UIImage(guinchoKit);
        iconImageView = new UIImageView(guinchoKit);
        // The margin is a field on the shared kit that persists between calls, so every placement
        // sets it first; 1.2 overrides the 0.0 set just above, and it is the value used for the
        // icon.
        guinchoKit.horizontalMargin = 1.2f;
        guinchoKit.addImageToScreen(iconFile,iconImage,iconImageView, this, GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1, -1, 0.7, guinchoKit.G_NIL_FRAME);

        /*
                    name of the sensor
                    */
        guinchoKit.verticalMargin = 0.0f;
        //add white top line do not move from here!!!
        CGRect smallFrame = new CGRect(); //do not move from here
        // The line starts 60 px in and is 70 px narrower than the row, so with a 400 px row it
        // runs from x 60 to x 390, leaving 10 px at the right.
        smallFrame.CGRectMake(50+10,0, frame.sX-20-50, 1); //do not move from here
        whiteTopLine = new UIView(guinchoKit); //do not move from here
        whiteTopLine.initWithFrame(smallFrame); //do not move from here
        whiteTopLine.setBackground(Color.WHITE);
        addUIView(whiteTopLine); //do not move from here

        //add white bottom line do not move from here!!!
        smallFrame = new CGRect();
        // Placed on the last pixel row of the cell, for example at y 49 in a row 50 px high.
        smallFrame.CGRectMake(50+10,frame.sY-1, frame.sX-20-50, 1);
        whiteBottomLine = new UIView(guinchoKit);
        whiteBottomLine.initWithFrame(smallFrame);
        whiteBottomLine.setBackground(Color.WHITE);
        // Starts hidden; whiteBottomLineSetHidden is the only method here that shows it.
        whiteBottomLine.container.setVisibility(View.INVISIBLE);
        addUIView(whiteBottomLine);

        nameString = name;
        nameLabel = new UITextView(guinchoKit);
        // The name starts 14 px past the icon's right edge, for example at 79 when the icon sits
        // at 30 and is 35 px wide. It is 40% of the row wide and as tall as the row.
        guinchoKit.addTextViewToScreen(nameString,nameLabel, this, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, iconImageView.frame.pX+iconImageView.frame.sX+14, -1, frame.sX*0.4, frame.sY, guinchoKit.G_NIL_FRAME, UITextView.RIGHT_ALIGN, 0);
        nameLabel.setTypeface(appData.avenirNextRegular);
        nameLabel.setFontColor(Color.WHITE);
        nameLabel.setFontSize(appData.cSettingsOptionFontSize);
        nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);

        /*
                    value of the sensor
                    */
        if(lessThan){
            lessThanString="<";
        }else{
            lessThanString=">";
        }
        // Types 2, 5 and 6 get the sign plus the unit-converted number as String.valueOf text, for
        // example ">20.0" or, in imperial, ">77.0" for a value of 25. Other types get no sign, one
        // decimal with the locale's separator and the units, for example "7.2" followed by the
        // units for 7.24.
        if(sensorType.equals("2") || sensorType.equals("5") || sensorType.equals("6")){
            valueString=String.format("%s%s",lessThanString,tempWithTheCorrectUnits(String.valueOf(value)));
        }else{
            valueString=String.format(Locale.getDefault(),"%s%.1f%s","",value,units);
        }

        /*
                    add button imageview/image
                    */
        notificationAddFile= R.drawable.icons_edit_2x;
        notificationAddImage = new UIImage(guinchoKit);
        notificationAddImageView = new UIImageView(guinchoKit);
        guinchoKit.horizontalMargin = 0.8f;
        // The edit button sits at the right edge, and its height is half the row's through
        // G_PROPORTIONAL_TO_PARENT_Y.
        guinchoKit.addImageToScreen(notificationAddFile,notificationAddImage,notificationAddImageView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1, -1, 0.5, guinchoKit.G_NIL_FRAME);
        //define action
        notificationAddImageView.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                editNotification();
            }
        });

        valueLabel = new UITextView(guinchoKit);
        guinchoKit.horizontalMargin = 2.0f;
        // Right-aligned with a margin of 2.0 so that it sits left of the edit button, 40% of the
        // row wide.
        guinchoKit.addTextViewToScreen(valueString,valueLabel, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, -1, frame.sX*0.4, frame.sY, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        valueLabel.setTypeface(appData.avenirNextRegular);
        valueLabel.setFontColor(Color.WHITE);
        valueLabel.setFontSize(appData.cSettingsOptionFontSize);

        // The text is pushed to the end and kept 20 px off the right, so numbers line up against
        // the edit button.
        valueLabel.textViewArea.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        valueLabel.textViewArea.setPadding(0,0,20,0);

        // Tapping the circle only reports the row's index; the icon change is made later through
        // the change methods.
        selectNotificationsImageView.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                select();
            }
        });
    }
    /*
    * gInitPhoneLandscape
    *
    * Inicia e determina os parâmetros das várias componentes da célula em Landscape
    *
    */
    void gInitPhoneLandscape(){
        // Landscape reuses the portrait layout unchanged.
        gInitPhonePortrait();
    }
    /*
    * gInitTabletPortrait
    *
    * Inicia e determina os parâmetros das várias componentes da célula do iPad vertical
    *
    */
    void gInitTabletPortrait(){
         /*
                    shape icon, still without information
                    */
        guinchoKit.horizontalMargin = 0.0f;
        // Builds the same widgets with the same measures as gInitPhonePortrait, so a layout change
        // has to be made in both methods.
        selectNotificationImage = new UIImage(guinchoKit);
        selectNotificationsImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(selectCircleFile,selectNotificationImage,selectNotificationsImageView, this, GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 0.05, -1, guinchoKit.G_NIL_FRAME);

        /*
        icon
        */
        guinchoKit.horizontalMargin = 0.0f;
        iconImage = new UIImage(guinchoKit);
        iconImageView = new UIImageView(guinchoKit);
        guinchoKit.horizontalMargin = 1.2f;
        guinchoKit.addImageToScreen(iconFile,iconImage,iconImageView, this, GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1, -1, 0.7, guinchoKit.G_NIL_FRAME);

        /*
                    name of the sensor
                    */
        guinchoKit.verticalMargin = 0.0f;
        //add white top line do not move from here!!!
        CGRect smallFrame = new CGRect(); //do not move from here
        smallFrame.CGRectMake(50+10,0, frame.sX-20-50, 1); //do not move from here
        whiteTopLine = new UIView(guinchoKit); //do not move from here
        whiteTopLine.initWithFrame(smallFrame); //do not move from here
        whiteTopLine.setBackground(Color.WHITE);
        addUIView(whiteTopLine); //do not move from here

        //add white bottom line do not move from here!!!
        smallFrame = new CGRect();
        smallFrame.CGRectMake(50+10,frame.sY-1, frame.sX-20-50, 1);
        whiteBottomLine = new UIView(guinchoKit);
        whiteBottomLine.initWithFrame(smallFrame);
        whiteBottomLine.setBackground(Color.WHITE);
        whiteBottomLine.container.setVisibility(View.INVISIBLE);
        addUIView(whiteBottomLine);

        nameString = name;
        nameLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(nameString,nameLabel, this, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, iconImageView.frame.pX+iconImageView.frame.sX+14, -1, frame.sX*0.4, frame.sY, guinchoKit.G_NIL_FRAME, UITextView.RIGHT_ALIGN, 0);
        nameLabel.setTypeface(appData.avenirNextRegular);
        nameLabel.setFontColor(Color.WHITE);
        nameLabel.setFontSize(appData.cSettingsOptionFontSize);
        nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);

        /*
                    value of the sensor
                    */

        if(lessThan){
            lessThanString="<";
        }else{
            lessThanString=">";
        }
        if(sensorType.equals("2") || sensorType.equals("5") || sensorType.equals("6")){
            valueString=String.format("%s%s",lessThanString,tempWithTheCorrectUnits(String.valueOf(value)));
        }else{
            valueString=String.format(Locale.getDefault(),"%s%.1f%s","",value,units);
        }

         /*
                    add button imageview/image
                    */
        notificationAddFile= R.drawable.icons_edit_2x;
        notificationAddImage = new UIImage(guinchoKit);
        notificationAddImageView = new UIImageView(guinchoKit);
        guinchoKit.horizontalMargin = 0.8f;
        guinchoKit.addImageToScreen(notificationAddFile,notificationAddImage,notificationAddImageView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1, -1, 0.5, guinchoKit.G_NIL_FRAME);
        //define action
        notificationAddImageView.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                editNotification();
            }
        });

        valueLabel = new UITextView(guinchoKit);
        guinchoKit.horizontalMargin = 2.0f;
        guinchoKit.addTextViewToScreen(valueString,valueLabel, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, -1, frame.sX*0.4, frame.sY, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        valueLabel.setTypeface(appData.avenirNextRegular);
        valueLabel.setFontColor(Color.WHITE);
        valueLabel.setFontSize(appData.cSettingsOptionFontSize);
        valueLabel.textViewArea.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        valueLabel.textViewArea.setPadding(0,0,20,0);

        selectNotificationsImageView.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                select();
            }
        });
    }
    /*
    * gInitTabletLandscape
    *
    * Inicia e determina os parâmetros das várias componentes da célula do iPad Landscape
    *
    */
    void gInitTabletLandscape(){
        // Landscape reuses the tablet portrait layout unchanged.
        gInitTabletPortrait();
    }
    /*
    * setParameters
    *
    * Determina o valor, o sinal e os sensores da notificação e atualiza o label do valor
    *
    */
    void setParameters(double valueSent, Boolean lessThanSent,String sensorIDsent,String sensorTypeIDsent,Boolean isnew){
        // valueLabel is written below, so this needs a completed build first; otherwise it throws
        // NullPointerException.
        value=valueSent;
        isNew=isnew;
        String sign="";
        String valueText;
        lessThan=lessThanSent;

        if(lessThan){
            sign="<";
        }else{
            sign=">";
        }

        // For temperature types the value is shown as given, with sign and one decimal but no unit
        // and no conversion: a value of 21.04 with lessThan true gives "<21.0". For other types
        // the units are appended, so 7.24 gives "<7.2" followed by the units.
        if(sensorType.equals("2") || sensorType.equals("5") || sensorType.equals("6")){ //temperatures
            if(appData.isMetric){
                valueText=String.format(Locale.getDefault(),"%s%.1f",sign,value);
            }else{
                valueText=String.format(Locale.getDefault(),"%s%.1f",sign,value);
            }
        }else{
            valueText=String.format(Locale.getDefault(),"%s%.1f%s",sign,value,units);
        }

        valueLabel.setText(valueText);
        // Loading parameters leaves the row marked as unchanged and not deleted.
        hasChanged=false;
        isDeleted=false;
        sensorID=sensorIDsent;
        sensorTypeID=sensorTypeIDsent;
    }
    /*
    * deleteNotification
    *
    * Apaga uma notificação e repõe o icon de não selecionada
    *
    */
    void deleteNotification(){
        // Translates the stored position into the option screen's index before anything moves.
        int index = appData.listOfSystems.get(appData.currentSystemID).getNotificationIndex(notificationIndex);
        // temp refers to the same CGRect object as frame, so setting pX moves the row itself; for
        // example, a notificationsIncrease of 80 puts it at x -80.
        CGRect temp = frame;
        temp.pX=-appData.notificationsIncrease;
        frame=temp;
        // Resets the circle so that a row reused later does not show up selected.
        changeImageNotToSelected();
        // The option screen performs the removal, using the index computed before the frame was
        // shifted.
        appData.currentOptionScreen.deleteNotification(index);
    }
    /*
    * select
    *
    * Seleciona uma notificação
    *
    */
    private void select(){
        // Selection is decided by the option screen; this only passes the translated index along.
        int index = appData.listOfSystems.get(appData.currentSystemID).getNotificationIndex(notificationIndex);
        appData.currentOptionScreen.selectNotification(index);
    }
    /*
    * changeImageToSelected
    *
    * Muda o icon da Notificação para selecionada
    *
    */
    void changeImageToSelected(){
        // Shows the blue validation circle chosen in createUI.
        selectNotificationsImageView.imageView.setImageResource(selectValidationFile);
    }
    /*
    * changeImageNotToSelected
    *
    * Muda o icon da Notificação para a mesma não ser selecionada
    *
    */
    void changeImageNotToSelected(){
        // Shows the plain circle chosen in createUI.
        selectNotificationsImageView.imageView.setImageResource(selectCircleFile);
    }
    /*
    * changeButtonBackGroundColor
    *
    * Torna o fundo transparente
    *
    */
    void changeButtonBackGroundColor(){
        // Clears the background of the row's container view, leaving only the children visible.
        container.setBackgroundColor(Color.TRANSPARENT);
    }
    /*
    * updateNameLabel
    *
    * Atualiza o label da notificação
    *
    */
    void updateNameLabel(){
        // Shows a fixed placeholder of dashes, whatever name the row holds.
        nameLabel.textViewArea.setText("-----");
    }
    /*
    * editNotification
    *
    * Edita a Notificação
    *
    */
    private void editNotification(){
        // Passes the current value and sign so the edit screen can start from them, along with
        // currentPosition as it stands.
        appData.currentOptionScreen.editNotification(this,value,lessThan,currentPosition);
    }
    /*
    * whiteBottomLineSetHidden
    *
    * Determina se a linha de baixo apareçe na célula da Notificação
    *
    */
    void whiteBottomLineSetHidden(Boolean hidden){
        // INVISIBLE keeps the line's space in the layout, so showing or hiding it never shifts the
        // other widgets.
        if(hidden){
            whiteBottomLine.container.setVisibility(View.INVISIBLE);
        }else{
            whiteBottomLine.container.setVisibility(View.VISIBLE);
        }
    }
    /*
    * tempWithTheCorrectUnits
    *
    * Determina a temperatura com as unidades corretas
    *
    */
    private String tempWithTheCorrectUnits(String temp){
        // In metric mode this returns the value field as text, for example "20.5". In the layout
        // it is called with String.valueOf(value), so both branches read the same number.
        if(appData.isMetric){
            return String.valueOf(value);
        }else{
            // The text is treated as Celsius and converted with F = C * 1.8 + 32: for example, 25
            // gives 77.0 and 0 gives 32.0. Double.parseDouble throws NumberFormatException on text
            // that is not a number.
            double tempC=Double.parseDouble(temp);
            double tempF=tempC*1.8+32;
            return String.valueOf(tempF);
        }
    }
}
