/*
 * Shows up to three category boxes that pick a path through a ClassTypeBean tree one level at a
 * time. Each box opens a ClassSelectPopup with the options for its level: the root list, then the
 * children of the first pick, then the children of the second. The popup's onSelected records the
 * pick, resets lower levels and reveals the next box. Its onDismiss clears the open-popup marker
 * and the box highlight. selectedClass1 to selectedClass3 hold the chosen path, and typeId is the
 * filter sent to a listener taken from the hosting Context.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.ClassTypeBean;

import java.util.List;

import unnamed.ClassSelectPopup;

public class VideoClassSelectBar extends FrameLayout implements View.OnClickListener, PopupWindow.OnDismissListener, ClassSelectPopup.OnTypeSelectListener{

    private Context context;

    private RelativeLayout class1Layout = null;
    private RelativeLayout class2Layout = null;
    private RelativeLayout class3Layout = null;

    private TextView class1Name;
    private TextView class2Name;
    private TextView class3Name;

    private View selectedImage1 = null;
    private View selectedImage2 = null;
    private View selectedImage3 = null;

    /**
     * Root options offered by box one.
     */
    private List<ClassTypeBean> classList;

    private ClassTypeBean selectedClass1;
    private ClassTypeBean selectedClass2;
    private ClassTypeBean selectedClass3;

    /**
     * Last filter id chosen through onSelected.
     */
    private String typeId = null;

    private VideoClassHorSelectBar.OnClassSelectListener listener;

    /**
     * Non-null while a popup is open; onClick ignores taps until onDismiss clears it, so at most
     * one popup is shown at a time.
     */
    private ClassSelectPopup classPopup;

    public VideoClassSelectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VideoClassSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoClassSelectBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Only stores the list; earlier picks, box texts and visibility stay as they were.
     */
    public void setDataSource(List<ClassTypeBean> classList){
        this.classList = classList;


    }

    private void initView(Context context) {
        this.context = context;

        View root = LayoutInflater.from(context).inflate(R.layout.widget_video_select_bar, this);
        class1Layout = (RelativeLayout) root.findViewById(R.id.class1_layout);
        class2Layout = (RelativeLayout) root.findViewById(R.id.class2_layout);
        class3Layout = (RelativeLayout) root.findViewById(R.id.class3_layout);
        class1Name = (TextView) root.findViewById(R.id.class1_name);
        class2Name = (TextView) root.findViewById(R.id.class2_name);
        class3Name = (TextView) root.findViewById(R.id.class3_name);
        selectedImage1 = root.findViewById(R.id.selected_image_1);
        selectedImage2 = root.findViewById(R.id.selected_image_2);
        selectedImage3 = root.findViewById(R.id.selected_image_3);

        class1Layout.setOnClickListener(this);
        class2Layout.setOnClickListener(this);
        class3Layout.setOnClickListener(this);

        // The listener comes only from the hosting Context; if it doesn't implement the interface,
        // no change is reported.
        if (context instanceof VideoClassHorSelectBar.OnClassSelectListener){
            this.listener = (VideoClassHorSelectBar.OnClassSelectListener) context;
        }
    }

    /**
     * 三个选择框的列表中，第一个被选中，显示选中图片
     */
    private void showImage1(){
        selectedImage1.setVisibility(View.VISIBLE);
        selectedImage2.setVisibility(View.GONE);
        selectedImage3.setVisibility(View.GONE);
    }

    /**
     * 三个选择框的列表中，第二个被选中，显示选中图片
     */
    private void showImage2(){
        selectedImage2.setVisibility(View.VISIBLE);
        selectedImage1.setVisibility(View.GONE);
        selectedImage3.setVisibility(View.GONE);
    }

    /**
     * 三个选择框的列表中，第三个被选中，显示选中图片
     */
    private void showImage3(){
        selectedImage3.setVisibility(View.VISIBLE);
        selectedImage2.setVisibility(View.GONE);
        selectedImage1.setVisibility(View.GONE);
    }

    /**
     * 所有图片均隐藏
     */
    private void hideImages(){
        selectedImage1.setVisibility(View.GONE);
        selectedImage2.setVisibility(View.GONE);
        selectedImage3.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Local variable shadowing the field: the id to preselect in the popup, null while this
        // level has no pick.
        String typeId = null;

        if(classPopup == null){
            switch (v.getId()){
                case R.id.class1_layout:{
                    typeId = selectedClass1 != null? selectedClass1.getTypeId() : null;
                    // The popup is anchored at the tapped box. onSelected tells the levels apart
                    // by srcView's id, using these same box ids.
                    classPopup = ClassSelectPopup.show(context, classList, v, this, this, typeId);
                    showImage1();
                    break;
                }
                case R.id.class2_layout:{
                    // Box two takes its options from the first pick, so with no first pick no
                    // popup is opened.
                    if(selectedClass1 != null) {
                        typeId = selectedClass2 != null? selectedClass2.getTypeId() : null;
                        classPopup = ClassSelectPopup.show(context, selectedClass1.getChildren(), v, this, this, typeId);
                        showImage2();
                    }
                    break;
                }
                case R.id.class3_layout:{
                    // Box three likewise needs a second pick to supply its options.
                    if(selectedClass2 != null) {
                        typeId = selectedClass3 != null? selectedClass3.getTypeId() : null;
                        classPopup = ClassSelectPopup.show(context, selectedClass2.getChildren(), v, this, this, typeId);
                        showImage3();
                    }
                    break;
                }
            }

            // Reported whenever no popup was already open at the tap, after the switch.
            if(listener != null){
                listener.onPopupShown();
            }
        }
    }

    @Override
    public void onSelected(ClassTypeBean classTypeBean, View srcView) {
        // A null id marks the popup's "all" entry and picks the else branch.
        this.typeId = classTypeBean.getTypeId();

        if(typeId != null){
            switch (srcView.getId()){
                case R.id.class1_layout:{
                    // A pick at a level drops every lower pick and resets their texts. INVISIBLE
                    // hides a box but keeps its space, so the row of boxes does not shift.
                    this.selectedClass1 = classTypeBean;
                    this.selectedClass2 = null;
                    this.selectedClass3 = null;
                    class1Name.setText(classTypeBean.getTypeName());
                    class2Name.setText("请选择");
                    // Box two becomes visible because it now has options to offer.
                    class2Layout.setVisibility(View.VISIBLE);
                    class3Name.setText("请选择");
                    class3Layout.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.class2_layout:{
                    this.selectedClass2 = classTypeBean;
                    this.selectedClass3 = null;
                    class2Name.setText(classTypeBean.getTypeName());
                    class3Name.setText("请选择");
                    class3Layout.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.class3_layout:{
                    this.selectedClass3 = classTypeBean;
                    class3Name.setText(classTypeBean.getTypeName());
                    break;
                }
            }
        }else{
            switch (srcView.getId()){//弹出框选择的是“全部”
                case R.id.class1_layout:{//选择的是第一级：全部
                    this.selectedClass1 = null;
                    this.selectedClass2 = null;
                    this.selectedClass3 = null;
                    class1Name.setText(classTypeBean.getTypeName());
                    class2Name.setText("请选择");
                    class2Layout.setVisibility(View.INVISIBLE);
                    class3Name.setText("请选择");
                    class3Layout.setVisibility(View.INVISIBLE);
                    // "All" at level one sets the field to an empty string, so the listener
                    // receives an empty id rather than null.
                    typeId = "";
                    break;
                }
                case R.id.class2_layout:{//选择的是第二级：全部
                    this.selectedClass2 = null;
                    this.selectedClass3 = null;
                    class2Name.setText(classTypeBean.getTypeName());
                    class3Name.setText("请选择");
                    class3Layout.setVisibility(View.INVISIBLE);

                    // "All" at level two widens the filter to the first-level pick; level three
                    // likewise reports the second-level id. Example: picking A, then B, then "all"
                    // in box three sends B's id.
                    typeId = selectedClass1.getTypeId();
                    break;
                }
                case R.id.class3_layout:{//选择的是第三级：全部
                    this.selectedClass3 = null;
                    class3Name.setText(classTypeBean.getTypeName());

                    typeId = selectedClass2.getTypeId();
                    break;
                }
            }
        }

        if(listener != null){
            listener.onClassChanged(typeId);
        }

    }

    @Override
    public void onDismiss() {
        if(listener != null){
            listener.onPopupDismissed();
        }
        // Clearing classPopup lets the next tap open a popup again; hideImages removes the
        // open-box marker.
        classPopup = null;
        hideImages();
    }

}
