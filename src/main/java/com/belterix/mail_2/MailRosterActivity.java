/*
 * Shows a contact tree as a list you can drill into, where people and whole groups can be ticked.
 * Ticked people are kept in a horizontal chip strip, and the ids of every picked node go back to
 * the caller when the screen is left. onCreate builds the views, then IntiData indexes every tree
 * node by id in allTeacherMap, reapplies the ids passed in the starting intent and wires the
 * header buttons. Every tick goes through setCheck, which updates the strip, recurses into
 * children and calls setCheckOtherDto. That call flags every copy of the node (one per parent it
 * sits under), records it in saveSonAndfatherMap under its parent and promotes the parent once its
 * picks match its size. The row adapter reads counts back from saveSonAndfatherMap, and saveData
 * turns that map into the id list put in the result.
 */
package com.belterix.mail_2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.BaseActivity;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.SearchDialog;
import com.belterix.mail_2.adapter.ShowChoosemanAdapter;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.util.CommonUtils;
import com.belterix.util.LogManager;
import com.belterix.util.WindowsUtils;
import com.belterix.view.hlv.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The checked state lives both on the tree nodes and in the two id-keyed maps below, and both are
 * kept in step only when changes go through setCheck.
 */
public class MailRosterActivity extends BaseActivity {

    private static final String TAG = "MailRosterActivity";

    private EditText et_search_keyword;

    private ImageView app_back_icon;

    private LinearLayout app_back_lin;

    private LinearLayout linear_title_bar;

    private TextView app_title_titleName;

    private TextView app_back_title;

    private TextView headview_right_text;

    private MailRosterAdapter adapter;

    private HorizontalScrollView hs_act_mail_tree;

    private LinearLayout ll_act_mail_tree;

    private String ownId;

    private HListView hlv_chooseman;
    private ListView lv_act_mail_tree;
    private ShowChoosemanAdapter showchoosemanAdapter;
    private SearchDialog searchDialog;
    /**
     * Top-level nodes from GlobalShared; IntiData registers this list under the root id in
     * mapLinked, and onDestroy walks it recursively to clear flags.
     */
    private LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist;

    /**
     * Label for the first breadcrumb, which leads back to the top-level list.
     */
    private String treeboot;

    /**
     * Breadcrumb targets: each opened group id maps to its children list and
     * Constant.ConValue.firstId maps to the top-level list, so a crumb click can show its list
     * again without walking the tree.
     */
    public Map<String, LinkedList<TeacherTreeNodeDTO>> mapLinked = new HashMap<String, LinkedList<TeacherTreeNodeDTO>>();

    /**
     * 所有数据集合
     */
    private Map<String, HashMap<String, TeacherTreeNodeDTO>> allTeacherMap = new HashMap<String, HashMap<String, TeacherTreeNodeDTO>>();

    /**
     * 选择用户数据集合
     */
    private Map<String, HashMap<String, TeacherTreeNodeDTO>> saveSonAndfatherMap = new HashMap<String, HashMap<String, TeacherTreeNodeDTO>>();

    /**
     * 重构数据集合
     */
    private ArrayList<String> lisId = new ArrayList<String>();

    /**
     * Starts true and is cleared in IntiData if any top-level node has no picked child recorded;
     * it decides the header button's first label.
     */
    private boolean ischooseall = true;

    /**
     * How many 70dp chips fit in the screen width; passed to every ShowChoosemanAdapter made here.
     */
    private int hlvCount = 0;

    /**
     * True only while IntiData reapplies the incoming ids; while it is set, setCheckedMapDTO hands
     * the first copy of each node to firsrtCheck. The end of IntiData, the header button and the
     * row clicks clear it, so later calls may pass a null list.
     */
    private boolean isFirst = true;

    public void setSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void HidenInputSoft() {
        WindowsUtils.HideInputManager(this);
    }

    /**
     * Receives messages from SearchDialog, which is given this handler when created: 402 restores
     * the title bar and hides the keyboard, and 403 carries in obj a key into the all-user map and
     * ticks that user.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 402:// dismiss
                setSoftInputMode();
                linear_title_bar.setVisibility(View.VISIBLE);
                HidenInputSoft();
                break;
            case 403:

                // The user's name keys the filter map, whose inner map goes from node id to node.
                // The first node id that is also in allTeacherMap is ticked and the loop stops, so
                // a user listed under several groups is ticked once here, and setCheck flags the
                // other copies through setCheckOtherDto.
                User keyUser = GlobalShared.getAllUserMap(context).get(
                        (String) msg.obj);
                String key = keyUser.getUserName();
                if (GlobalShared.getFilterUserMap(context).get(key).values()
                        .size() > 0) {
                    for (String value : GlobalShared.getFilterUserMap(context)
                            .get(key).keySet()) {
                        if (allTeacherMap != null
                                && allTeacherMap.get(value) != null) {
                            TeacherTreeNodeDTO dto = GlobalShared
                                    .getFilterUserMap(context).get(key)
                                    .get(value);
                            if (dto != null) {
                                setCheck(true, dto);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * oncreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this order is fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.act_mailroster);
        // Converts the 70dp chip width to pixels, rounding by adding 0.5: at density 2.0 it is
        // 140px, so a 1080px-wide screen gives hlvCount 1080 / 140 = 7 after integer division.
        final float scale = context.getResources().getDisplayMetrics().density;
        final int myHlvWidth = (int) (70 * scale + 0.5f); // item宽70dp
        hlvCount = GlobalShared.width / myHlvWidth;
        // InitView must run first, since IntiData sets adapters and listeners on the views it
        // finds.
        InitView();
        IntiData();
    }

    /**
     * 生命周期
     */
    @Override
    public void onPause() {
        super.onPause();
        // The dialog is created lazily on the first search tap, so it can still be null here.
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
    }

    /**
     * @Title: InitView
     */
    private void InitView() {
        hlv_chooseman = (HListView) findViewById(R.id.mailroster_hlv_chooseman);
        linear_title_bar = (LinearLayout) findViewById(R.id.rel_title_bar_mailroster);
        et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
        // Not focusable, so a tap fires the click listener that opens the search dialog rather
        // than the keyboard; the title bar is hidden while the dialog shows and restored by
        // message 402.
        et_search_keyword.setFocusable(false);
        et_search_keyword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchDialog == null) {
                    searchDialog = new SearchDialog(MailRosterActivity.this,
                            handler, true);
                }
                searchDialog.show();
                linear_title_bar.setVisibility(View.GONE);
            }
        });
        app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
        app_back_lin.setClickable(true);

        app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
        app_title_titleName.setText(R.string.contact_persons);
        // The left header item acts as the finish button: its click runs saveData, the same as the
        // back key.
        app_back_title = (TextView) findViewById(R.id.headview_back_text);
        app_back_title.setText(R.string.task_list_complete);

        headview_right_text = (TextView) findViewById(R.id.headview_right_text);
        headview_right_text.setClickable(true);

        app_back_icon = (ImageView) findViewById(R.id.headview_back_btn);
        app_back_icon.setVisibility(View.GONE);

        hs_act_mail_tree = (HorizontalScrollView) findViewById(R.id.hs_act_mail_tree);
        ll_act_mail_tree = (LinearLayout) findViewById(R.id.ll_act_mail_tree);

        lv_act_mail_tree = (ListView) findViewById(R.id.lv_act_mail_tree);
        // No dividers between tree rows, and a transparent cache colour hint.
        lv_act_mail_tree.setDivider(null);
        lv_act_mail_tree.setCacheColorHint(0);

    }

    /**
     * Applies isChecked to every copy of one node, meaning every parent-keyed entry allTeacherMap
     * holds for an id; the map must not be null. While isFirst is set, only the first copy met
     * goes to firsrtCheck, so a user listed under two groups enters the chip list once; list may
     * be null only after isFirst is cleared.
     */
    private void setCheckedMapDTO(HashMap<String, TeacherTreeNodeDTO> map,
            boolean isChecked, ArrayList<TeacherTreeNodeDTO> list) {
        Set<Entry<String, TeacherTreeNodeDTO>> set = map.entrySet();
        boolean isAdd = false;
        for (Iterator<Entry<String, TeacherTreeNodeDTO>> it = set.iterator(); it
                .hasNext();) {
            Entry<String, TeacherTreeNodeDTO> entry = it.next();
            if("张三".equals(entry.getValue().getText())){
                LogManager.e(TAG,"entry.getValue().getId()  张三:     "+entry.getValue().getId());
            }
            entry.getValue().setChecked(isChecked);
            if (isFirst && !isAdd) {
                firsrtCheck(true, entry.getValue(), list);
                isAdd = true;
            }
        }
    }

    private void IntiData() {
        // Ids from the caller are kept only when that list is non-empty; otherwise lisId stays the
        // empty list it was declared with.
        if (getIntent().getStringArrayListExtra("id").size() > 0) {
            lisId = getIntent().getStringArrayListExtra("id");
        }

        ownId = CommonUtils.getInstance(context).getOwnId();
        treeboot = getResources().getString(R.string.treeboot);

        // The adapter shows this list as is, and the loop below indexes the whole tree under it
        // into allTeacherMap, which getView reads for every row.
        TeacherTreeNodeDTOlist = GlobalShared.getTeacherTreeNodeDTOlist(this);

        // Registers the top list under the root id so the root crumb can return to it.
        mapLinked.put(Constant.ConValue.firstId, TeacherTreeNodeDTOlist);
        adapter = new MailRosterAdapter(context, TeacherTreeNodeDTOlist);
        lv_act_mail_tree.setAdapter(adapter);

        for (TeacherTreeNodeDTO dto : TeacherTreeNodeDTOlist) {
            setAllTeacherMap(dto);
        }

        headview_right_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the state the next click applies: true ticks all shown rows and
                // false unticks them, and the label names that action.
                boolean isChecked = (Boolean) v.getTag();
                if (isChecked) {
                    headview_right_text.setText(R.string.cancle);
                } else {
                    headview_right_text.setText(R.string.app_choose_all);
                }
                // Each shown row goes through setCheck, which recurses into its children and
                // updates the chips and parent records.
                for (TeacherTreeNodeDTO dto : adapter.getTeacherList()) {
                    setCheck(isChecked, dto);
                }
                // Cleared before setCheckedMapDTO below, which then only sets flags and never
                // touches its null list.
                isFirst = false;
                // When the shown list has a real parent, every copy of that parent gets the same
                // flag, so its row matches after navigating back up.
                if (adapter.getTeacherList().get(0).getFatherId() != null
                        && !"".equals(adapter.getTeacherList().get(0)
                                .getFatherId())
                        && !"[]".equals(adapter.getTeacherList().get(0)
                                .getFatherId())) {
                    setCheckedMapDTO(allTeacherMap.get(adapter.getTeacherList()
                            .get(0).getFatherId()), isChecked, null);
                }
                adapter.notifyDataSetChanged();

                // Flipped so the next click does the opposite.
                headview_right_text.setTag(!isChecked);

            }
        });

        app_back_lin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        // Reapplies the caller's ids: each known id has all its copies ticked, its first leaf copy
        // added to the chip list and its ancestors recorded by choosefather. Ids missing from
        // allTeacherMap are skipped.
        if (lisId.size() > 0) {
            LogManager.e("MailRosterActivity", ""
                    + "MailRosterActivity  lisId.size()"+lisId.size());
            // Filled through firsrtCheck while isFirst is true.
            ArrayList<TeacherTreeNodeDTO> list = new ArrayList<TeacherTreeNodeDTO>();
            for (String id : lisId) {
                if (allTeacherMap.get(id) != null) {
                    setCheckedMapDTO(allTeacherMap.get(id), true, list);
                    choosefather(id);
                }
            }

            if (list.size() > 0) {
                hlv_chooseman.setVisibility(View.VISIBLE);
            }

            // The chip adapter is created here even when no id matched, and it scrolls to the last
            // chip; setCheck creates one only while it is still null.
            showchoosemanAdapter = new ShowChoosemanAdapter(list, context,
                    hlvCount);
            hlv_chooseman.setAdapter(showchoosemanAdapter);
            hlv_chooseman.setSelection(showchoosemanAdapter.getCount() - 1);
            // Emptied so saveData rebuilds the result only from saveSonAndfatherMap.
            lisId.clear();
        }

        /**
         * 右上角全选功能
         */
        for (TeacherTreeNodeDTO dto : TeacherTreeNodeDTOlist) {
            // saveSonAndfatherMap is keyed by parent id, so this tests whether every top-level
            // node has at least one picked child recorded; a single node without one makes the
            // button offer choose all.
            if (!saveSonAndfatherMap.keySet().contains(dto.getId())) {
                if (ischooseall)
                    ischooseall = false;
            }
        }
        // From here on setCheckedMapDTO no longer fills a chip list.
        isFirst = false;

        // Tag false means the next click unticks everything, matching the cancel label.
        if (ischooseall) {
            headview_right_text.setTag(false);
            headview_right_text.setText(R.string.cancel);
        } else {
            headview_right_text.setText(R.string.app_choose_all);
            headview_right_text.setTag(true);
        }

    }

    /**
     * Records id under each of its parents in saveSonAndfatherMap, ticks each copy of a parent
     * whose total size equals its check count or whose children count equals its recorded picks,
     * then repeats for the parent id. For a path R > A > u where R has no valid parent id, u is
     * recorded under A, A under R, and the walk stops at R.
     */
    private void choosefather(String id) {
        Set<Entry<String, TeacherTreeNodeDTO>> set = allTeacherMap.get(id)
                .entrySet();
        for (Iterator<Entry<String, TeacherTreeNodeDTO>> it = set.iterator(); it
                .hasNext();) {
            Entry<String, TeacherTreeNodeDTO> entry = it.next();
            String fatherId = entry.getValue().getFatherId();
            if (isNotNull(fatherId)) {
                // A new map is also made when the existing one is empty, replacing it.
                if (saveSonAndfatherMap.get(fatherId) != null
                        && saveSonAndfatherMap.get(fatherId).size() > 0) {
                    saveSonAndfatherMap.get(fatherId).put(id, entry.getValue());
                } else {
                    HashMap<String, TeacherTreeNodeDTO> map = new HashMap<String, TeacherTreeNodeDTO>();
                    map.put(id, entry.getValue());
                    saveSonAndfatherMap.put(fatherId, map);
                }
                Set<Entry<String, TeacherTreeNodeDTO>> setfather = allTeacherMap
                        .get(fatherId).entrySet();
                for (Iterator<Entry<String, TeacherTreeNodeDTO>> itfather = setfather
                        .iterator(); itfather.hasNext();) {
                    Entry<String, TeacherTreeNodeDTO> entryfather = itfather
                            .next();
                    // getTotalSize is read from the all-user map each time, while getCheckNum is
                    // whatever getView or setCheckOtherDto last stored.
                    if (entryfather.getValue().getTotalSize(
                            context, GlobalShared.getAllUserMap(context)) == entryfather
                            .getValue().getCheckNum()
                            || entryfather.getValue().getChildren().size() == saveSonAndfatherMap
                                    .get(fatherId).size()) {
                        entryfather.getValue().setChecked(true);
                    }
                }
                choosefather(fatherId);
            }
        }
    }

    /**
     * False for null, blank, "[]" or "0" after trimming; for example " 0 " is not a valid parent
     * id. Such ids mark nodes that have no parent to record under.
     */
    private boolean isNotNull(String str) {
        return str != null && !"".equals(str.trim()) && !"[]".equals(str.trim())
                && !"0".equals(str.trim());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogManager.e("MailRosterActivity", ""
                + "MailRosterActivity  onDestroy()");
        // The nodes come from GlobalShared rather than being built here, so the checked flag is
        // cleared on every node and each of its copies before the screen goes away.
        for (TeacherTreeNodeDTO dto : TeacherTreeNodeDTOlist) {
            setonDestroyCheck(false, dto);
        }

    }

    private void setonDestroyCheck(boolean isChecked, TeacherTreeNodeDTO dto) {
        dto.setChecked(isChecked);
        // The null list is never used, because isFirst is already false after IntiData.
        setCheckedMapDTO(allTeacherMap.get(dto.getId()), isChecked, null);
        if (dto.getChildren().size() > 0) {
            for (TeacherTreeNodeDTO d : dto.getChildren()) {
                setonDestroyCheck(isChecked, d);
            }
        }
    }

    /**
     * 遍历组织架构 生成所有学校联系人Map （Id,(key,dto)）
     */
    private void setAllTeacherMap(TeacherTreeNodeDTO dto) {
        // A node met again under another valid parent is added to its id's map under that parent,
        // so the inner map holds one entry per parent. A node whose parent id fails isNotNull gets
        // a fresh map that replaces any earlier one, keyed by that parent id as given, which may
        // be null. It then recurses into all children.
        String fatherId = dto.getFatherId();
        String id = dto.getId();
        if("张三".equals(dto.getText())){
            LogManager.e(TAG,"id:"+dto.getText()+"   "+id);
        }
        if (isNotNull(fatherId)
                && allTeacherMap.get(id) != null
                && allTeacherMap.get(id).size() > 0) {
            allTeacherMap.get(id).put(fatherId, dto);
        } else {
            HashMap<String, TeacherTreeNodeDTO> map = new HashMap<String, TeacherTreeNodeDTO>();
            map.put(fatherId, dto);
            allTeacherMap.put(id, map);
        }
        if (dto.getChildren() != null && dto.getChildren().size() > 0) {
            for (TeacherTreeNodeDTO d : dto.getChildren()) {
                setAllTeacherMap(d);
            }
        }
    }

    /**
     * Adds one breadcrumb. The Bundle tag keeps the list id to show and the row position to scroll
     * to, with -1 meaning no scroll; margins are in pixels and text size in sp.
     */
    private void addLinearLayoutView(String groupname, String id, int position) {
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(10, 0, 0, 0);
        layoutparams.gravity = Gravity.CENTER_VERTICAL;
        TextView tv = new TextView(this);
        tv.setLayoutParams(layoutparams);
        tv.setTextSize(16);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("position", position);
        tv.setTag(bundle);
        tv.setText(groupname + " 〉  ");
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = (Bundle) v.getTag();
                String id = bundle.getString("id");
                int position = bundle.getInt("position");
                // The row click stores each id in mapLinked before making its crumb; update
                // ignores a null or empty list and keeps the current rows.
                adapter.update(mapLinked.get(id));
                if (position != -1) {
                    lv_act_mail_tree.setSelection(position);
                }
                // Crumbs after the clicked one are dropped. With crumbs [root, A, B] and A
                // clicked, index is 1 and removeViews(2, 3 - 1 - 1) drops B; clicking root removes
                // all three and hides the bar.
                int index = ll_act_mail_tree.indexOfChild(v);
                if (index == 0) {
                    ll_act_mail_tree.removeViews(index,
                            ll_act_mail_tree.getChildCount());
                    hs_act_mail_tree.setVisibility(View.GONE);
                } else {
                    ll_act_mail_tree.removeViews(index + 1,
                            ll_act_mail_tree.getChildCount() - index - 1);
                }

                // The button offers cancel unless some shown row is unticked.
                headview_right_text.setTag(false);
                headview_right_text.setText(R.string.cancel);
                for (TeacherTreeNodeDTO dd : adapter.getTeacherList()) {
                    if (!dd.isChecked()) {
                        headview_right_text.setTag(true);
                        headview_right_text.setText(R.string.app_choose_all);
                        break;
                    }
                }

            }
        });
        ll_act_mail_tree.addView(tv);
    }

    /**
     * Counts distinct picked user names below dto for its row's (picked/total) label. It first
     * follows saveSonAndfatherMap from dto: type 0 entries add their name, and others recurse
     * through getSavesonmapSize. Then getChildSavesonmapSize adds picked users under child groups
     * not fully ticked. Names are shared in one list, so a user picked under dto and again under a
     * subgroup counts once: the first pass gives 1, the child walk finds the name already there
     * and stays at 1.
     */
    private int getSavesonmapSizeNew(TeacherTreeNodeDTO dto,
            List<String> alllist, int all_size) {
        if (alllist == null) {
            alllist = new ArrayList<String>();
        }
        if (dto != null && dto.getId() != null) {
            if (saveSonAndfatherMap.get(dto.getId()) != null) {
                for (TeacherTreeNodeDTO child : saveSonAndfatherMap.get(
                        dto.getId()).values()) {
                    if (child.getType() == 0) {
                        if (!alllist.contains(child.getUsername())) {
                            alllist.add(child.getUsername());
                            all_size = alllist.size();
                        }
                    } else {

                        all_size = getSavesonmapSize(child, alllist, all_size);
                    }
                }
            }
        }

        return getChildSavesonmapSize(dto, alllist, all_size);
    }

    /**
     * Walks dto's tree children of type 1 whose check count differs from their total size, adding
     * names of picked type 0 entries recorded under them and descending further; fully ticked
     * groups and their subtrees are not walked. dto's children must not be null.
     */
    private int getChildSavesonmapSize(TeacherTreeNodeDTO dto,
            List<String> alllist, int all_size) {

        for (TeacherTreeNodeDTO child : dto.getChildren()) {
            if (child.getType() == 1
                    && (!(child.getCheckNum() == child.getTotalSize(
                            context, GlobalShared.getAllUserMap(context))))) {

                if (child != null && child.getId() != null) {

                    if (saveSonAndfatherMap.get(child.getId()) != null) {
                        for (TeacherTreeNodeDTO childtwo : saveSonAndfatherMap
                                .get(child.getId()).values()) {
                            if (childtwo.getType() == 0) {
                                if (!alllist.contains(childtwo.getUsername())) {
                                    alllist.add(childtwo.getUsername());
                                    all_size = alllist.size();
                                }
                            }
                        }
                    }
                }
                all_size = getChildSavesonmapSize(child, alllist, all_size);
            }
        }

        return all_size;

    }

    /**
     * Follows saveSonAndfatherMap only: picked type 0 entries under dto add their name, and any
     * other entry is followed into its own recorded picks. It returns all_size unchanged when
     * nothing is recorded for dto.
     */
    private int getSavesonmapSize(TeacherTreeNodeDTO dto,
            List<String> alllist, int all_size) {
        if (alllist == null) {
            alllist = new ArrayList<String>();
        }
        if (dto != null && dto.getId() != null) {
            if (saveSonAndfatherMap.get(dto.getId()) != null) {
                for (TeacherTreeNodeDTO child : saveSonAndfatherMap.get(
                        dto.getId()).values()) {
                    if (child.getType() == 0) {
                        if (!alllist.contains(child.getUsername())) {
                            alllist.add(child.getUsername());
                            all_size = alllist.size();
                        }
                    } else {
                        all_size = getSavesonmapSize(child, alllist, all_size);
                    }
                }
            }
        }
        return all_size;
    }

    /**
     * Draws from the node's current flag. The click handlers call it before toggling, and the
     * notifyDataSetChanged after setCheck repaints the rows from the new flag.
     */
    private void setCheckBackGroud(ImageButton ib, TeacherTreeNodeDTO dto) {
        if (dto.isChecked()) {
            ib.setBackgroundResource(R.drawable.btn_check_on_normal_holo_light);
        } else {
            ib.setBackgroundResource(R.drawable.btn_check_off_normal_holo_light);
        }
    }

    /**
     * Adds dto for the chip list only when ticking a leaf, meaning children null, or no children
     * and type 0; unticking or a group adds nothing.
     */
    private void firsrtCheck(boolean isChecked, TeacherTreeNodeDTO dto,
            ArrayList<TeacherTreeNodeDTO> list) {
        if (dto.getChildren() == null
                || (dto.getChildren().size() == 0 && dto.getType() == 0)) {
            if (isChecked) {
                list.add(dto);
            }
        }
    }

    /** 同步节点各处的选中状态，并更新父节点及全选按钮 */
    private void setCheckOtherDto(boolean isChecked,
            TeacherTreeNodeDTO dto) {
        // Each entry is one copy of dto under a different parent, and each copy is flagged and
        // handled against its own parent id. The map for dto.getId() must exist, which setCheck
        // checks before calling.
        Set<Entry<String, TeacherTreeNodeDTO>> setcheck = allTeacherMap.get(
                dto.getId()).entrySet();
        for (Iterator<Entry<String, TeacherTreeNodeDTO>> itcheck = setcheck
                .iterator(); itcheck.hasNext();) {

            Entry<String, TeacherTreeNodeDTO> entrycheck = itcheck.next();
            entrycheck.getValue().setChecked(isChecked);
            String fatherId = entrycheck.getValue().getFatherId();
            // Ticking: dto is recorded under the parent and the parent's check count is refreshed
            // from its recorded picks. The parent itself then goes through this method when its
            // picked children cover all its children, or its total equals the picks or the check
            // count, which carries ticks up the tree.
            if (isChecked) {
                if (saveSonAndfatherMap.get(fatherId) != null
                        && saveSonAndfatherMap.get(fatherId).size() > 0) {
                    // An id already recorded leaves the count and the parent untouched, which ends
                    // repeated upward calls.
                    if (!saveSonAndfatherMap.get(fatherId).containsKey(
                            dto.getId())) {
                        saveSonAndfatherMap.get(fatherId).put(dto.getId(), dto);
                        if (allTeacherMap.get(fatherId) != null
                                && allTeacherMap.get(fatherId).values() != null
                                && allTeacherMap.get(fatherId).values().size() > 0) {
                            // The count and the upward call use one copy of the parent, whichever
                            // the HashMap yields first.
                            TeacherTreeNodeDTO fatherdto = allTeacherMap.get(
                                    fatherId).values().iterator().next();
                            int num = 0;
                            num = getSavesonmapSize(fatherdto, null, num);
                            fatherdto.setCheckNum(num);
                            if (fatherdto != null
                                    && fatherdto.getChildren() != null
                                    && saveSonAndfatherMap.get(fatherId) != null) {

                                if ((fatherdto.getChildren().size() == saveSonAndfatherMap
                                        .get(fatherId).size() || fatherdto
                                        .getTotalSize(context, GlobalShared.getAllUserMap(context)) == saveSonAndfatherMap
                                        .get(fatherId).size())
                                        || fatherdto.getTotalSize(
                                                context, GlobalShared.getAllUserMap(context)) == fatherdto
                                                .getCheckNum()) {

                                    setCheckOtherDto(isChecked, fatherdto);

                                }
                            }
                        }
                    }
                } else {
                    // No picks yet for this parent, or an empty map: one is started with dto and
                    // the same parent check as above runs.
                    HashMap<String, TeacherTreeNodeDTO> map = new HashMap<String, TeacherTreeNodeDTO>();
                    map.put(dto.getId(), dto);
                    saveSonAndfatherMap.put(fatherId, map);
                    if (allTeacherMap.get(fatherId) != null
                            && allTeacherMap.get(fatherId).values() != null
                            && allTeacherMap.get(fatherId).values().size() > 0) {

                        TeacherTreeNodeDTO fatherdto = allTeacherMap.get(
                                fatherId).values().iterator().next();
                        int num = 0;
                        num = getSavesonmapSize(fatherdto, null, num);
                        fatherdto.setCheckNum(num);
                        if (fatherdto != null
                                && fatherdto.getChildren() != null
                                && saveSonAndfatherMap.get(fatherId) != null) {

                            if ((fatherdto.getChildren().size() == saveSonAndfatherMap
                                    .get(fatherId).size() || fatherdto
                                    .getTotalSize(context, GlobalShared.getAllUserMap(context)) == saveSonAndfatherMap
                                    .get(fatherId).size())
                                    || fatherdto.getTotalSize(context, GlobalShared.getAllUserMap(context)) == fatherdto
                                            .getCheckNum()) {

                                setCheckOtherDto(isChecked, fatherdto);

                            }
                        }
                    }
                }

                // Then every copy of the parent whose children are all recorded is ticked, and if
                // the parent's children are the rows on screen, the header button switches to
                // cancel.
                if (allTeacherMap.get(fatherId) != null) {
                    Set<Entry<String, TeacherTreeNodeDTO>> setfather = allTeacherMap
                            .get(fatherId).entrySet();
                    for (Iterator<Entry<String, TeacherTreeNodeDTO>> itfather = setfather
                            .iterator(); itfather.hasNext();) {
                        Entry<String, TeacherTreeNodeDTO> entryfather = itfather
                                .next();
                        if (entryfather.getValue().getChildren() != null
                                && saveSonAndfatherMap.get(fatherId) != null
                                && entryfather.getValue().getChildren().size() > 0

                                && entryfather.getValue().getChildren().size() == saveSonAndfatherMap
                                        .get(fatherId).size()) {
                            entryfather.getValue().setChecked(true);
                            if (adapter.getTeacherList().get(0).getFatherId() != null
                                    && fatherId.equals(adapter
                                            .getTeacherList().get(0)
                                            .getFatherId())) {
                                headview_right_text.setTag(false);
                                headview_right_text.setText(R.string.cancle);
                            }
                        }

                    }
                } else {
                    // A parent absent from allTeacherMap is above the top level: the button
                    // switches to cancel once the recorded picks equal the number of shown rows.
                    if (saveSonAndfatherMap.get(fatherId) != null) {
                        if (fatherId.equals(adapter.getTeacherList().get(0)
                                .getFatherId())
                                && saveSonAndfatherMap.get(fatherId).size() == adapter
                                        .getTeacherList().size()) {
                            headview_right_text.setTag(false);
                            headview_right_text.setText(R.string.cancle);
                        }
                    }
                }
            } else {
                // Unticking removes dto from its parent's picks. It then unticks every copy of the
                // parent whose children are no longer all recorded, and switches the button to
                // choose all when that parent's children are on screen. Only the direct parent is
                // changed here, while setCheck handles the descendants.
                if (saveSonAndfatherMap.get(fatherId) != null
                        && saveSonAndfatherMap.get(fatherId).containsKey(
                                dto.getId())) {
                    saveSonAndfatherMap.get(fatherId).remove(dto.getId());
                }
                if (allTeacherMap.get(fatherId) != null) {
                    Set<Entry<String, TeacherTreeNodeDTO>> setfather = allTeacherMap
                            .get(fatherId).entrySet();
                    for (Iterator<Entry<String, TeacherTreeNodeDTO>> itfather = setfather
                            .iterator(); itfather.hasNext();) {
                        Entry<String, TeacherTreeNodeDTO> entryfather = itfather
                                .next();
                        if (entryfather.getValue().getChildren() != null
                                && saveSonAndfatherMap.get(fatherId) != null
                                && entryfather.getValue().getChildren().size() > 0

                                && entryfather.getValue().getChildren().size() != saveSonAndfatherMap
                                        .get(fatherId).size()) {
                            entryfather.getValue().setChecked(false);
                            if (adapter.getTeacherList().get(0).getFatherId() != null
                                    && fatherId.equals(adapter
                                            .getTeacherList().get(0)
                                            .getFatherId())) {
                                headview_right_text.setTag(true);
                                headview_right_text.setText(R.string.app_choose_all);
                            }
                        }

                    }
                } else {

                    // With no tree node for the parent, the button is reset whenever that parent's
                    // children are the ones shown.
                    if (fatherId.equals(adapter.getTeacherList().get(0)
                            .getFatherId())) {

                        headview_right_text.setTag(true);
                        headview_right_text.setText(R.string.app_choose_all);
                    }
                }
            }
        }
    }

    /**
     * Shared tick path for rows, the header button and search results. It sets the node's flag,
     * updates the chip strip for leaves, syncs all copies and parent records through
     * setCheckOtherDto, then handles each child the same way. Ticking a group therefore ticks its
     * whole subtree and turns every leaf in it into a chip.
     */
    private void setCheck(boolean isChecked, TeacherTreeNodeDTO dto) {

        dto.setChecked(isChecked);
        // Same leaf test as firsrtCheck; only leaves become chips.
        if (dto.getChildren() == null
                || (dto.getChildren().size() == 0 && dto.getType() == 0)) {
            if (isChecked) {
                dto.setSearchAddFlag(0);
                // The first ticked leaf creates the chip adapter if IntiData did not already make
                // one.
                if (showchoosemanAdapter == null) {
                    hlv_chooseman.setVisibility(View.VISIBLE);
                    ArrayList<TeacherTreeNodeDTO> list = new ArrayList<TeacherTreeNodeDTO>();
                    list.add(dto);
                    showchoosemanAdapter = new ShowChoosemanAdapter(list,
                            context, hlvCount);
                    hlv_chooseman.setAdapter(showchoosemanAdapter);
                    hlv_chooseman.setSelection(showchoosemanAdapter.getCount() - 1);

                } else {
                    if (hlv_chooseman.getVisibility() == View.GONE) {
                        hlv_chooseman.setVisibility(View.VISIBLE);
                    }
                    showchoosemanAdapter.addUser(dto);
                    hlv_chooseman.setSelection(showchoosemanAdapter.getCount() - 1);

                }
            } else {
                // Needs the chip adapter to exist already; the strip hides when its last chip is
                // removed.
                showchoosemanAdapter.deleUser(dto);
                if (showchoosemanAdapter.getCount() == 0) {
                    hlv_chooseman.setVisibility(View.GONE);
                } else {
                    hlv_chooseman.setSelection(showchoosemanAdapter.getCount() - 1);
                }
            }
        }
        if (allTeacherMap != null && dto != null
                && allTeacherMap.get(dto.getId()) != null) {
            setCheckOtherDto(isChecked, dto);
        }
        // The same state is pushed down the subtree after this node's own sync.
        if (dto.getChildren().size() > 0) {
            for (TeacherTreeNodeDTO d : dto.getChildren()) {
                setCheck(isChecked, d);
            }
        }
    }

    /**
     * Row adapter for one level of the tree. Navigation replaces it with a new instance through
     * update, and the outer methods reach the current one through the adapter field.
     */
    class MailRosterAdapter extends BaseAdapter {

        private Context context;

        private LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist = new LinkedList<TeacherTreeNodeDTO>();

        public MailRosterAdapter(Context context,
                LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist) {
            this.context = context;
            if (this.TeacherTreeNodeDTOlist != null) {
                this.TeacherTreeNodeDTOlist = TeacherTreeNodeDTOlist;
            }
        }

        /**
         * Builds a new adapter for the list, stores it in the outer adapter field and sets it on
         * the ListView; a null or empty list is ignored, so opening an empty group keeps the
         * current rows.
         */
        public void update(LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist) {
            if (TeacherTreeNodeDTOlist != null
                    && !TeacherTreeNodeDTOlist.isEmpty()) {
                adapter = new MailRosterAdapter(context,TeacherTreeNodeDTOlist);
                lv_act_mail_tree.setAdapter(adapter);
            }
        }

        public LinkedList<TeacherTreeNodeDTO> getTeacherList() {
            return this.TeacherTreeNodeDTOlist;
        }

        @Override
        public int getCount() {

            return TeacherTreeNodeDTOlist.size();
        }

        @Override
        public Object getItem(int position) {

            return TeacherTreeNodeDTOlist.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.mailroster_item, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView
                        .findViewById(R.id.tv_mailrost_name);
                holder.ib_check = (ImageButton) convertView
                        .findViewById(R.id.ib_mailrost_name);
                holder.ivflag = (ImageView) convertView
                        .findViewById(R.id.iv_mailrost_group_image);
                holder.lin = (LinearLayout) convertView
                        .findViewById(R.id.lin_mailrost_name);
                holder.num = (TextView) convertView
                        .findViewById(R.id.tv_mailrost_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row uses the node stored in allTeacherMap for this id and parent pair, so flags
            // set on copies through setCheckedMapDTO are what the row shows.
            final TeacherTreeNodeDTO dto = allTeacherMap.get(
                    TeacherTreeNodeDTOlist.get(position).getId()).get(
                    TeacherTreeNodeDTOlist.get(position).getFatherId());

            // Type 0 rows are people, with no group icon and no count. Other rows show
            // (picked/total), for example (3/10) for three distinct picked users out of ten, and
            // store the count on the node for the parent checks in setCheckOtherDto.
            if (dto.getType() == 0) {
                holder.ivflag.setVisibility(View.INVISIBLE);
                holder.num.setVisibility(View.GONE);
            } else {
                holder.ivflag.setVisibility(View.VISIBLE);
                holder.num.setVisibility(View.VISIBLE);
                int num = 0;

                num = getSavesonmapSizeNew(dto, null, num);
                dto.setCheckNum(num);

                holder.num.setText("(" + num + "/" + dto.getTotalSize(context, GlobalShared.getAllUserMap(context))
                        + ")");

            }

            // Tapping a person toggles it; tapping a group opens it instead of ticking it.
            holder.lin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (dto.getType() == 0) {

                        setCheckBackGroud(holder.ib_check, dto);
                        setCheck(!dto.isChecked(), dto);
                        isFirst = false;
                        MailRosterAdapter.this.notifyDataSetChanged();

                    } else {

                        // The header button defaults to cancel and switches to choose all if any
                        // child of the opened group is unticked.
                        headview_right_text.setTag(false);
                        headview_right_text.setText(R.string.cancle);

                        if (dto.getChildren() != null
                                && dto.getChildren().size() > 0) {
                            for (TeacherTreeNodeDTO d : dto.getChildren()) {
                                if (!d.isChecked()) {
                                    headview_right_text.setTag(true);
                                    headview_right_text.setText(R.string.app_choose_all);
                                    break;
                                }
                            }
                            String groupName = dto.getText();
                            String adapid = dto.getId();
                            // Stored before the crumb is made so that the crumb's click can find
                            // this list again.
                            mapLinked.put(adapid, dto.getChildren());
                            MailRosterAdapter.this.update(dto.getChildren());
                            // The bar holds either no crumbs or at least root plus one group, so a
                            // count under two means the root crumb goes in first. Position is the
                            // tapped row in the parent list, used to scroll back.
                            if (ll_act_mail_tree != null
                                    && ll_act_mail_tree.getChildCount() < 2) {
                                hs_act_mail_tree.setVisibility(View.VISIBLE);
                                addLinearLayoutView(treeboot, Constant.ConValue.firstId,
                                        position);
                            }
                            addLinearLayoutView(groupName, adapid, position);
                        }
                    }
                }
            });
            holder.name.setText(dto.getText());

            setCheckBackGroud(holder.ib_check, dto);

            // The checkbox toggles people and groups alike, unlike the row tap.
            holder.ib_check.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckBackGroud(holder.ib_check, dto);
                    setCheck(!dto.isChecked(), dto);
                    isFirst = false;
                    MailRosterAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView name, num;
            ImageButton ib_check;
            ImageView ivflag;
            LinearLayout lin;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back is consumed and routed through saveData, so leaving this way also returns the
        // picks; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            saveData();

            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Every node recorded as a pick under any parent, including groups recorded on the way up, is
     * added to lisId once. The list goes back in the result under "id", the same key IntiData
     * reads on the way in.
     */
    private void saveData() {
        Set<Entry<String, HashMap<String, TeacherTreeNodeDTO>>> set = saveSonAndfatherMap
                .entrySet();
        for (Iterator<Entry<String, HashMap<String, TeacherTreeNodeDTO>>> it = set
                .iterator(); it.hasNext();) {

            Entry<String, HashMap<String, TeacherTreeNodeDTO>> entry = it.next();
            Set<Entry<String, TeacherTreeNodeDTO>> set_child = entry.getValue()
                    .entrySet();
            for (Iterator<Entry<String, TeacherTreeNodeDTO>> it_child = set_child
                    .iterator(); it_child.hasNext();) {
                Entry<String, TeacherTreeNodeDTO> entry_child = it_child.next();

                if (!lisId.contains(entry_child.getValue().getId())) {
                    lisId.add(entry_child.getValue().getId());
                }
            }
        }
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        intent.setClass(MailRosterActivity.this, SendMailsActivity.class);
        bd.putStringArrayList("id", lisId);
        intent.putExtras(bd);
        // The list is returned with result code 100 and the screen closes.
        this.setResult(100, intent);
        this.finish();
    }

}
