/*
 * Offers the same three-box, three-level category choice as VideoClassSelectBar, on the same
 * layout, but lists each level's options in an inline GridView instead of a popup. A box tap
 * records the box in clickedViewId, copies that level's options, puts a synthetic "all" entry with
 * a null id in front, and shows the grid. A grid tap hides the grid and, switching on
 * clickedViewId, stores the pick and resets lower levels. It shows the next box only when the pick
 * has an id and children, then reports typeId. preselectedTypeId decides which grid entry is
 * highlighted. onSelected and onDismiss handle popup callbacks on the same fields.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.ClassTypeBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClassSelectPopup;

public class VideoClassSelectDropDownBar extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, ClassSelectPopup.OnTypeSelectListener{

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

    private List<ClassTypeBean> classList;

    private ClassTypeBean selectedClass1;
    private ClassTypeBean selectedClass2;
    private ClassTypeBean selectedClass3;

    private String typeId = null;

    private VideoClassHorSelectBar.OnClassSelectListener listener;

    private GridView dropGrid;
    private DropDownAdapter adapter;

    /**
     * Box whose options the grid shows; onItemClick depends on the preceding onClick having set
     * it.
     */
    private int clickedViewId;
    private String preselectedTypeId;//点击Class之后，展开框中预选中的类别的ID

    public VideoClassSelectDropDownBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VideoClassSelectDropDownBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoClassSelectDropDownBar(Context context) {
        super(context);
        initView(context);
    }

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

        // One grid and adapter serve all three levels; the items are replaced on every box tap.
        dropGrid = (GridView) root.findViewById(R.id.selected_drop_grid);
        adapter = new DropDownAdapter(context);
        dropGrid.setAdapter(adapter);
        dropGrid.setOnItemClickListener(this);

        if (context instanceof VideoClassHorSelectBar.OnClassSelectListener){
            this.listener = (VideoClassHorSelectBar.OnClassSelectListener) context;
        }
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
        clickedViewId = v.getId();
        // A fresh list, so inserting the "all" entry never changes classList or a node's children.
        List<ClassTypeBean> itemList = new ArrayList<>();
        switch (v.getId()){
            case R.id.class1_layout:{

                // preselectedTypeId is only overwritten when a selection exists. Otherwise it keeps
                // its last value, which may belong to a different level.
                if(selectedClass1 != null){
                    preselectedTypeId = selectedClass1.getTypeId();
                }
                // With no root list, the tap does nothing at all: the return also skips
                // onPopupShown.
                if(classList != null) {
                    itemList.addAll(classList);
                    addAllOption(itemList);
                    // setItems does not notify, hence the explicit call. preselectedTypeId was
                    // updated just before, so the redraw highlights the current pick.
                    adapter.setItems(itemList);
                    adapter.notifyDataSetChanged();
                    dropGrid.setVisibility(View.VISIBLE);
                    break;
                }

                return;
            }
            case R.id.class2_layout:{

                if(selectedClass1 != null && selectedClass2 != null){
                    preselectedTypeId = selectedClass2.getTypeId();
                }
                // Box two's options are the first pick's children.
                itemList.addAll(selectedClass1.getChildren());
                addAllOption(itemList);
                adapter.setItems(itemList);
                adapter.notifyDataSetChanged();
                dropGrid.setVisibility(View.VISIBLE);

                break;
            }
            case R.id.class3_layout:{

                if(selectedClass2 != null && selectedClass3 != null) {
                    preselectedTypeId = selectedClass3.getTypeId();
                }
                // Box three's options are the second pick's children.
                itemList.addAll(selectedClass2.getChildren());
                addAllOption(itemList);
                adapter.setItems(itemList);
                adapter.notifyDataSetChanged();
                dropGrid.setVisibility(View.VISIBLE);
                break;

            }
        }

        // Reported once the grid is showing for any of the three boxes.
        if(listener != null){
            listener.onPopupShown();
        }
    }

    /**
     * 在下拉列表最开始位置插入全部选项
     */
    private void addAllOption(List<ClassTypeBean> list) {
        // Inserted at index 0, so every real option moves down one place and grid position 0 is
        // always "all". Its null id is what onItemClick and the adapter read as "all".
        ClassTypeBean classTypeBean = new ClassTypeBean();
        classTypeBean.setTypeId(null);
        classTypeBean.setTypeName("全部");
        list.add(0, classTypeBean);
    }

    @Override
    public void onSelected(ClassTypeBean classTypeBean, View srcView) {
        // Handles a popup pick the same way as VideoClassSelectBar.onSelected. A null id is the
        // "all" entry, which reports the parent's id, or an empty string at level one.
        this.typeId = classTypeBean.getTypeId();

        if(typeId != null){
            switch (srcView.getId()){
                case R.id.class1_layout:{
                    this.selectedClass1 = classTypeBean;
                    this.selectedClass2 = null;
                    this.selectedClass3 = null;
                    class1Name.setText(classTypeBean.getTypeName());
                    class2Name.setText("请选择");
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
                    typeId = "";
                    break;
                }
                case R.id.class2_layout:{//选择的是第二级：全部
                    this.selectedClass2 = null;
                    this.selectedClass3 = null;
                    class2Name.setText(classTypeBean.getTypeName());
                    class3Name.setText("请选择");
                    class3Layout.setVisibility(View.INVISIBLE);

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
        // Removes the open-box markers after the listener is told.
        hideImages();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid closes before the pick is processed.
        this.dropGrid.setVisibility(View.GONE);
        ClassTypeBean classTypeBean = adapter.getItems().get(position);
        if(classTypeBean != null){
            // The chosen id becomes the highlight for the next grid shown; it is null after "all".
            this.preselectedTypeId = classTypeBean.getTypeId();
        }

        switch (clickedViewId){
            case R.id.class1_layout:{
                this.selectedClass2 = null;
                this.selectedClass3 = null;
                class1Name.setText(classTypeBean.getTypeName());
                class3Name.setText("请选择");
                class3Layout.setVisibility(View.INVISIBLE);

                // Even "all" is stored in selectedClass1, with its null id, so typeId becomes null
                // and box two stays hidden.
                selectedClass1 = classTypeBean;
                typeId = classTypeBean.getTypeId();
                class2Name.setText("请选择");
                // Box two is shown only for a real option that has children to offer.
                if(classTypeBean.getTypeId() != null && classTypeBean.getChildren() != null){
                    class2Layout.setVisibility(View.VISIBLE);
                }else {
                    class2Layout.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case R.id.class2_layout:{

                // As at level one, an "all" pick is stored here with its null id.
                selectedClass2 = classTypeBean;
                this.selectedClass3 = null;
                class2Name.setText(classTypeBean.getTypeName());
                class3Name.setText("请选择");
                // "all" filters by the level-1 type
                typeId = classTypeBean.getTypeId() != null ? classTypeBean.getTypeId() : selectedClass1.getTypeId();

                if(classTypeBean.getTypeId() != null && classTypeBean.getChildren() != null){
                    class3Layout.setVisibility(View.VISIBLE);
                }else {
                    class3Layout.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case R.id.class3_layout:{

                // The level-three pick is stored even when it is the "all" entry.
                this.selectedClass3 = classTypeBean;
                class3Name.setText(classTypeBean.getTypeName());
                // "all" filters by the level-2 type
                typeId = classTypeBean.getTypeId() != null ? classTypeBean.getTypeId() : selectedClass2.getTypeId();

                break;
            }
        }

        if(listener != null){
            listener.onClassChanged(typeId);
        }
    }

    class DropDownAdapter extends BaseAdapter {
        List<ClassTypeBean> items;
        LayoutInflater inflater;

        /**
         * onItemClick maps a grid position back to a bean through this list, which includes the
         * "all" entry at position 0.
         */
        public List<ClassTypeBean> getItems() {
            return items;
        }

        public void setItems(List<ClassTypeBean> items) {
            // Does not notify; callers follow it with notifyDataSetChanged.
            this.items = items;
        }

        public DropDownAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no own ids, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DropDownViewHolder holder;
            // Reuses recycled cells, caching the TextView in the view's tag so the lookup runs
            // once per cell view.
            if(convertView == null){
                holder = new DropDownViewHolder();
                convertView = inflater.inflate(R.layout.list_item_class_select_pop, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.class_name);
                convertView.setTag(holder);
            }else {
                holder = (DropDownViewHolder) convertView.getTag();
            }

            // The highlight reads preselectedTypeId from the enclosing bar at bind time, so a
            // change to it shows on the next redraw.
            ClassTypeBean classTypeBean = items.get(position);
            holder.nameView.setText(classTypeBean.getTypeName());

            // An entry is highlighted if its id equals preselectedTypeId. The "all" entry is
            // highlighted when both ids are null.
            if((classTypeBean.getTypeId() == null && preselectedTypeId == null)||
                    (preselectedTypeId != null && preselectedTypeId.equals(classTypeBean.getTypeId()))){
                holder.nameView.setTextColor(context.getResources().getColor(R.color.course_select_selected_text_color));
            }else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.gray));
            }

            return convertView;
        }
    }

    class DropDownViewHolder{
        TextView nameView;
    }



}
