/*
 * Shows a four-level category tree (stage, subject, grade, term) as four horizontal lists, each
 * driven by its own ClassListAdapter. The chosen path is kept in the stage, subject, grade and
 * term fields, along with the typeId that is reported. setDataSource either rebuilds the path to a
 * given typeId, or clears every level. Rebuilding uses a depth-first search that ends by throwing,
 * then fills any empty lower levels with first children. A tap on a list resets every level below
 * it. The "more" indicator is shown only once a term is picked, and it opens a ClassSelectPopup
 * over that term's children. Changes are reported through onClassChanged to a listener taken from
 * the hosting Context.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.ClassTypeBean;

import java.util.List;

import unnamed.ClassSelectPopup;

/**
 * 横向的分类选择列表
 */
public class VideoClassHorSelectBar extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, ClassSelectPopup.OnTypeSelectListener {
    /**
     * Kept for ClassSelectPopup.show and for inflating rows in ClassListAdapter.
     */
    private Context context;

    private HorizontalListView stageList;
    private HorizontalListView subjectList;
    private HorizontalListView gradeList;
    private HorizontalListView termList;
    /**
     * Acts as the "more" button: it is the only view in this bar given a click listener, and a tap
     * selects it as VISIBLE only on a term pick.
     */
    private View indicator;
    /**
     * Used only as the anchor view passed to ClassSelectPopup.show.
     */
    private View background;

    private ClassListAdapter stageAdapter;
    private ClassListAdapter subjectAdapter;
    private ClassListAdapter gradeAdapter;
    private ClassListAdapter termAdapter;

    /**
     * Root list of the tree; stage taps index into it directly, so it has to match the items
     * stageAdapter shows.
     */
    private List<ClassTypeBean> typeList;
    private ClassTypeBean stage;//选中的学习阶段
    private ClassTypeBean subject;//选中的学科
    private ClassTypeBean grade;//选中的年级
    private ClassTypeBean term;//选中的学期

    /**
     * Id sent to the listener; it follows the deepest selected node, or the popup's choice after
     * onSelected.
     */
    private String typeId;//课程分类ID

    /**
     * Assigned only in initView, when the hosting Context implements OnClassSelectListener; while
     * null every callback is skipped.
     */
    private OnClassSelectListener listener;

    private ClassSelectPopup classPopup;

    public VideoClassHorSelectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VideoClassHorSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoClassHorSelectBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * A non-empty typeId rebuilds the highlighted path to that node. A null or empty typeId shows
     * only the stage list with nothing highlighted, and reports typeId as given.
     */
    public void setDataSource(List<ClassTypeBean> list, String typeId){
        this.typeList = list;
        this.typeId = typeId;

        if(typeId != null && typeId.length() != 0){
            try {
                // The search throws a plain Exception once it reaches the node, so landing in the
                // catch is the normal exit and the fields then hold the path. Example: for grade C
                // under stage A and subject B, it sets stage=A, subject=B and grade=C, then stops
                // before C's children.
                findAndSelect(list, typeId, 0);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Taken when the match is a stage, since the search cleared subject. Each lower level
            // then gets its first child, and typeId moves down with it. Example: matching stage A,
            // whose first subject B has a first grade C without children, reports C's id.
            if(subject == null && stage.getChildren() != null){
                subject = stage.getChildren().get(0);
                this.typeId = subject.getTypeId();
                subjectAdapter.setSelectedPosition(0);
                subjectAdapter.setItems(stage.getChildren());

                if(subject.getChildren() != null) {
                    grade = subject.getChildren().get(0);
                    this.typeId = grade.getTypeId();
                    gradeAdapter.setItems(subject.getChildren());
                    gradeAdapter.setSelectedPosition(0);

                    if(grade.getChildren() != null){
                        term = grade.getChildren().get(0);
                        this.typeId = term.getTypeId();
                        termAdapter.setItems(grade.getChildren());
                        termAdapter.setSelectedPosition(0);
                    }
                }else{
                    indicator.setVisibility(View.GONE);
                }
            }

            // The search stored items only with setItemsSilently, so these four calls are what
            // redraw the lists with the new items and highlights.
            stageAdapter.notifyDataSetChanged();
            subjectAdapter.notifyDataSetChanged();
            gradeAdapter.notifyDataSetChanged();
            termAdapter.notifyDataSetChanged();

            if(listener != null){
                listener.onClassChanged(this.typeId);
            }
        }else{
            // -1 matches no row, so no stage is highlighted.
            stageAdapter.setSelectedPosition(-1);
            stageAdapter.setItems(list);
            this.stage = null;
            this.subject = null;
            this.grade = null;
            this.term = null;
            subjectAdapter.setItems(null);
            gradeAdapter.setItems(null);
            termAdapter.setItems(null);
            indicator.setVisibility(View.GONE);

            if(listener != null){
                listener.onClassChanged(this.typeId);
            }
        }
    }

    /**
     * 在当前的树形结构中，递归查找typeId所在的节点
     * @param classList    树形列表
     * @param typeId       节点的分类ID
     * @param layer        传入的classList由第几层子节点遍历得到的（0：第一层，即剔除根节点）
     * @throws Exception 找到节点时抛出，用于跳出递归
     */
    private void findAndSelect(List<ClassTypeBean> classList, String typeId, int layer) throws Exception {
        for(int j = 0;j < classList.size();j ++){
            ClassTypeBean classTypeBean = classList.get(j);

            // Each visited node is selected for its layer and every deeper level is cleared, so at
            // the moment of the throw the fields describe exactly the root-to-match path. Silent
            // setters avoid a redraw for every node visited.
            switch (layer){
                case 0:{
                    this.stage = classTypeBean;
                    stageAdapter.setSelectedPosition(j);
                    stageAdapter.setItemsSilently(classList);
                    this.subject = null;
                    this.grade = null;
                    this.term = null;
                    subjectAdapter.setItemsSilently(null);
                    gradeAdapter.setItemsSilently(null);
                    termAdapter.setItemsSilently(null);
                    break;
                }
                case 1:{
                    this.subject = classTypeBean;
                    this.grade = null;
                    this.term = null;
                    subjectAdapter.setSelectedPosition(j);
                    subjectAdapter.setItemsSilently(classList);
                    gradeAdapter.setItemsSilently(null);
                    termAdapter.setItemsSilently(null);
                    break;
                }
                case 2:{
                    this.grade = classTypeBean;
                    this.term = null;
                    gradeAdapter.setSelectedPosition(j);
                    gradeAdapter.setItemsSilently(classList);
                    termAdapter.setItemsSilently(null);
                    break;
                }
                // Layer 3 falls into layer 4, so a term also becomes this.typeId. Layer 4 only
                // updates this.typeId. Deeper layers match no case but are still searched.
                case 3:{
                    this.term = classTypeBean;
                    termAdapter.setSelectedPosition(j);
                    termAdapter.setItemsSilently(classList);
                    //没有break呢
                }
                case 4:{
                    this.typeId = classTypeBean.getTypeId();
                    break;
                }
            }

            // Compares against the parameter typeId, which shadows the field that layers 3 and 4
            // overwrite.
            if(classTypeBean.getTypeId().equals(typeId)){
                //使用抛异常方式跳出循环
                throw new Exception();
            }

            // Descends before moving to the next sibling, so the search is depth-first and the
            // first match in that order wins.
            if(classTypeBean.getChildren() != null){
                findAndSelect(classTypeBean.getChildren(), typeId, layer + 1);
            }

        }
    }

    private void initView(Context context) {
        this.context = context;

        // Inflating with this bar as the root attaches the layout directly inside the FrameLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.widget_video_hor_select_bar, this);
        stageList = (HorizontalListView) root.findViewById(R.id.video_select_stage);
        subjectList = (HorizontalListView) root.findViewById(R.id.video_select_subject);
        gradeList = (HorizontalListView) root.findViewById(R.id.video_select_grade);
        termList = (HorizontalListView) root.findViewById(R.id.video_select_term);
        indicator = root.findViewById(R.id.widget_video_hor_select_bar_indicator);
        background = root.findViewById(R.id.widget_video_hor_select_bar_bg);

        stageAdapter = new ClassListAdapter();
        subjectAdapter = new ClassListAdapter();
        gradeAdapter = new ClassListAdapter();
        termAdapter = new ClassListAdapter();

        stageList.setAdapter(stageAdapter);
        subjectList.setAdapter(subjectAdapter);
        gradeList.setAdapter(gradeAdapter);
        termList.setAdapter(termAdapter);

        if (context instanceof OnClassSelectListener){
            this.listener = (OnClassSelectListener) context;
        }

        // All four lists share one handler, which tells them apart by the list's view id.
        stageList.setOnItemClickListener(this);
        subjectList.setOnItemClickListener(this);
        gradeList.setOnItemClickListener(this);
        termList.setOnItemClickListener(this);
        indicator.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {//更多Button的点击事件处理
        // With no term picked there is nothing to list, so the tap does nothing; otherwise the
        // popup gets the term's children, the background anchor and the current typeId.
        if(term != null) {
            classPopup = ClassSelectPopup.show(context, term.getChildren(), background, this, this, typeId);
        }
    }

    @Override
    public void onDismiss() {
        if(listener != null){
            listener.onPopupDismissed();
        }
        // Forgets the popup reference once it has closed, after the listener is told.
        classPopup = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each branch selects the tapped node and clears every lower level, with -1 so the next
        // list starts with no highlight. It then sets typeId to the tapped node's id.
        switch (parent.getId()){
            case R.id.video_select_stage:{
                // Stage positions index typeList; each lower level indexes the children of the
                // selected parent, which is what its adapter holds.
                this.stage = typeList.get(position);
                stageAdapter.setSelectedPosition(position);
                stageAdapter.setItems(typeList);
                subjectAdapter.setSelectedPosition(-1);
                subjectAdapter.setItems(stage.getChildren());
                gradeAdapter.setItems(null);
                termAdapter.setItems(null);
                this.subject = null;
                this.grade = null;
                this.term = null;
                this.typeId = stage.getTypeId();
                indicator.setVisibility(View.GONE);
                break;
            }
            case R.id.video_select_subject:{
                this.subject = stage.getChildren().get(position);
                subjectAdapter.setSelectedPosition(position);
                // The items are unchanged, so notifyDataSetChanged is what redraws the new
                // highlight.
                subjectAdapter.notifyDataSetChanged();
                gradeAdapter.setSelectedPosition(-1);
                gradeAdapter.setItems(subject.getChildren());
                termAdapter.setItems(null);
                this.grade = null;
                this.term = null;
                this.typeId = subject.getTypeId();
                indicator.setVisibility(View.GONE);
                break;
            }
            case R.id.video_select_grade:{
                this.grade = subject.getChildren().get(position);
                gradeAdapter.setSelectedPosition(position);
                gradeAdapter.notifyDataSetChanged();
                termAdapter.setSelectedPosition(-1);
                termAdapter.setItems(grade.getChildren());
                this.term = null;
                this.typeId = grade.getTypeId();
                indicator.setVisibility(View.GONE);
                break;
            }
            case R.id.video_select_term:{
                this.term = grade.getChildren().get(position);
                termAdapter.setSelectedPosition(position);
                termAdapter.notifyDataSetChanged();
                this.typeId = term.getTypeId();
                // Only a term pick shows the indicator, because onClick needs term to open the
                // popup.
                indicator.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Reported after every tap with the id of the tapped node.
        if(listener != null){
            listener.onClassChanged(typeId);
        }
    }

    @Override
    public void onSelected(ClassTypeBean classTypeBean, View srcView) {
        this.typeId = classTypeBean.getTypeId();

        if(listener != null){
            listener.onClassChanged(classTypeBean.getTypeId());
        }
    }

    /**
     * Holds one level's items and its highlighted index. selectedPosition starts at 0, so the
     * first row is highlighted until a caller sets another value.
     */
    class ClassListAdapter extends BaseAdapter {
        private int selectedPosition;
        private List<ClassTypeBean> items;

        public void setSelectedPosition(int i){
            this.selectedPosition = i;
        }

        @Override
        public int getCount() {
            // Zero rows when items is null, so getItem and getView are not reached for an empty
            // level.
            return items == null? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassViewHolder holder;
            // Reuses recycled rows, so the TextView lookup runs once per row view and is cached in
            // its tag.
            if(convertView == null){
                holder = new ClassViewHolder();
                convertView = View.inflate(context, R.layout.list_item_video_hor_select_bar, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.list_item_video_hor_select_bar_tv);
                convertView.setTag(holder);
            }else{
                holder = (ClassViewHolder) convertView.getTag();
            }

            ClassTypeBean classTypeBean = (ClassTypeBean) getItem(position);

            // The selected row is drawn green and every other row gray, recomputed on each bind.
            if(selectedPosition == position){
                holder.nameView.setTextColor(getResources().getColor(R.color.common_text_color_green));
            }else{
                holder.nameView.setTextColor(getResources().getColor(R.color.common_text_color_gray));
            }

            holder.nameView.setText(classTypeBean.getTypeName());
            return convertView;
        }

        public void setItems(List<ClassTypeBean> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Stores items without notifying; the list shows them only after a later
         * notifyDataSetChanged or setItems.
         */
        public void setItemsSilently(List<ClassTypeBean> items) {
            this.items = items;
        }
    }

    static class ClassViewHolder{
        TextView nameView;
    }

    /**
     * Callbacks that the bars in this package send to a hosting Context implementing this
     * interface: the new typeId after a change, and the opening and closing of a selection.
     */
    public interface OnClassSelectListener{
        void onClassChanged(String typeId);

        void onPopupShown();

        void onPopupDismissed();
    }

}
