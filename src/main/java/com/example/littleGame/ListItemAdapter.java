/*
 * Adapts a list of strings to list rows: each row inflates list_item, shows its string in text1,
 * and its button passes that same string to the registered InnerItemOnclickListener. The list is
 * held by reference, and setList swaps it without notifying the view, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.example.littleGame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calsanex.txmeg.lib.R;

import java.util.List;

class ListItemAdapter extends BaseAdapter {
    private List<String> mList;
    private Context mContext;

    //暴露接口
    interface InnerItemOnclickListener {
        /**
         * Receives the text of the row whose button was tapped.
         */
        void itemClick(String item);
    }

    private InnerItemOnclickListener mListener;

    public ListItemAdapter(List<String> data, Context context) {
        this.mList = data;
        mContext = context;
    }

    public void setList(List<String> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is not reused, so each row
        // gets fresh views and a fresh click listener.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item, viewGroup, false);
        TextView tx = itemView.findViewById(R.id.text1);
        final String textstr = mList.get(position);
        tx.setText(textstr);
        Button button = itemView.findViewById(R.id.btn);
        //给button设置一个点击事件
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set do nothing; mListener is read at click time, so a
                // listener set later also covers rows already shown.
                if (mListener != null) {
                    mListener.itemClick(textstr);
                }
            }
        });
        return itemView;
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }
}
