/*
 * Feeds an ExpandableListView from a map of group names to lists of child names. The constructor
 * builds a key list once from the map's iteration order, and group positions are indexes into that
 * list. Every lookup first turns a position into a key and then reads that key's list. Group and
 * child rows are recycled views whose tags record their positions, and the group's arrow icon
 * follows its expanded state.
 */
package ellevel.diandudemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jq.arenglish.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ellevel.diandudemo.unit.ScreenManager;

public class MyExpandableListAdpater extends BaseExpandableListAdapter {
    private TextView parentText, childText;

    private List<String> childList;
    /**
     * Group names in position order. The list is fixed at construction, so keys added to the map
     * later never get a position.
     */
    private List<String> ketName;
    // 父项名称与其子项名称列表的映射
    private Map<String, List<String>> dataset = new HashMap<String, List<String>>();

    private Context context;
    private final ScreenManager screenManager;

    public MyExpandableListAdpater(List<String> childList,
                                   Map<String, List<String>> dataset,
                                   Context context) {
        this.dataset = dataset;
        this.context = context;
        screenManager = new ScreenManager(context);
        this.childList = childList;
        this.ketName = analysisData();

    }

    /**
     * Copies the map's keys in entry-set order. For a HashMap that order is unspecified, so group
     * order may differ from insertion order.
     */
    public List<String> analysisData() {
        List<String> keyName = new ArrayList<>();
        Iterator<Map.Entry<String, List<String>>> entries = dataset.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, List<String>> entry = entries.next();
            String key = entry.getKey();
            keyName.add(key);
        }
        return keyName;
    }

    // 获取某个子项
    @Override
    public Object getChild(int parentPos, int childPos) {

        return dataset.get(ketName.get(parentPos)).get(childPos);
    }

    // 获取父项的数量
    @Override
    public int getGroupCount() {

        int i = 0;
        // With no map, a short toast is shown and zero groups are reported.
        if (dataset == null) {
            Toast.makeText(context, "dataset为空", Toast.LENGTH_SHORT).show();
        } else {
            i = dataset.size();
        }
        return i;
    }

    // 获取当前父类下子类的个数
    @Override
    public int getChildrenCount(int parentPos) {
        int i = 0;
        // A group whose key maps to null shows a toast naming that group and reports zero
        // children.
        if (dataset.get(ketName.get(parentPos)) == null) {
            Toast.makeText(context, ketName.get(parentPos) + "数据为空", Toast.LENGTH_SHORT).show();
        } else {
            i = dataset.get(ketName.get(parentPos)).size();
        }
        return i;
    }

    // 获取当前父类的信息
    @Override
    public Object getGroup(int parentPos) {
        // Returns the group's child list, not the group's name.
        return dataset.get(ketName.get(parentPos));
    }

    // 获取父类的ID
    @Override
    public long getGroupId(int parentPos) {
        return parentPos;
    }

    // 获取子类的ID

    public long getChildId(int parentPos, int childPos) {
        // Only the child index is returned, so ids repeat across groups; because hasStableIds
        // returns false, the list does not rely on them.
        return childPos;
    }


    // 转载时重新获取Views，以防止数据的不统一和脏数据
    @Override
    public boolean hasStableIds() {
        return false;
    }

    // 设置父项的视图
    @Override
    public View getGroupView(int parentPos, boolean expro, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflate.inflate(R.layout.parent_item, null);
        }
        // Tags are keyed by layout ids. A group row stores its position and -1 as the child index,
        // so code that reads the tags can tell group rows from child rows.
        convertView.setTag(R.layout.parent_item, parentPos);
        // 保存子项的ID
        convertView.setTag(R.layout.child_item, -1);
        parentText = (TextView) convertView.findViewById(R.id.parent_title);
        ImageView imv_tubiao = (ImageView) convertView.findViewById(R.id.imv_tubiao);
        // The arrow icon is chosen on every bind because a recycled view may still show the other
        // state.
        if (expro) {
            imv_tubiao.setImageResource(R.mipmap.icon_zhaikai);
        } else {
            imv_tubiao.setImageResource(R.mipmap.icon_shouqi);
        }
        parentText.setText(ketName.get(parentPos));
        return convertView;
    }

    // 设置子项的视图
    @Override
    public View getChildView(int parentPos, int childPos,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflate.inflate(R.layout.child_item, null);
        }
        // Child rows store the group position and the child index under the same two keys that
        // group rows use.
        convertView.setTag(R.layout.parent_item, parentPos);
        // 保存子项的ID
        convertView.setTag(R.layout.child_item, childPos);

        childText = (TextView) convertView.findViewById(R.id.child_title);
        List<String> files = dataset.get(ketName.get(parentPos));

        childText.setText(files.get(childPos));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
