/*
 * Scroll listener that adds a load-more footer to a ListView and asks its OnMoreLinstener for the
 * next page once the last position comes into view. setListView must be called after construction,
 * since it inflates with mContext, and before any scrolling. isLoad blocks repeated requests until
 * finishLoad or finishLoadNoMore is called.
 */
package com.garvelin.mytodo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelin.mytodo.R;

public class ListViewAddMore implements AbsListView.OnScrollListener {
    private Context mContext;
    private ListView mListView;
    private int lastPostion;
    private View footview;
    private OnMoreLinstener linstener;
    /**
     * Offset from the end of the list. getCount includes the footer, so 1 triggers when the footer
     * itself becomes the last visible item.
     */
    private int Distance = 1;
    private int count;
    private String tag = "ListViewAddMore";
    public ListView getListView(){
        return mListView;
    }
    public void setListView(ListView listview){
        mListView = listview;
        mListView.setOnScrollListener(this);
        footview = LayoutInflater.from(mContext).inflate(R.layout.layout_loadmore,null);
        mListView.addFooterView(footview);

    }

    public void setLinstener(OnMoreLinstener linstener) {
        this.linstener = linstener;
    }

    public ListViewAddMore(Context context){
        mContext = context;
    }
    public interface OnMoreLinstener{
       void onStartLoad();
    }

    /**
     * INVISIBLE hides the progress bar but keeps the footer's height.
     */
    public void finishLoad(){
        isLoad = false;
        footview.findViewById(R.id.layout_loadmore_pb).setVisibility(View.INVISIBLE);
    }

    /**
     * isLoad is cleared here too, so reaching the footer again still calls onStartLoad.
     */
    public void finishLoadNoMore(){
        isLoad = false;
        footview.findViewById(R.id.layout_loadmore_pb).setVisibility(View.GONE);
        TextView textView = (TextView) footview.findViewById(R.id.layout_loadmore_txt);
        textView.setText("没有更多了");
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    private boolean isLoad = false;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        count = mListView.getCount();
        // Acts only when the last visible position changes, so repeated onScroll calls at one
        // position do not trigger again. Example: 20 rows plus the footer give count 21, so a load
        // starts when position 20 is last.
        if(lastPostion != mListView.getLastVisiblePosition()){
            lastPostion = mListView.getLastVisiblePosition();
            if( lastPostion == count-Distance && linstener != null && !isLoad) {//lastPostion == count-Distance,说明可以考虑加载下一页了
                footview.findViewById(R.id.layout_loadmore_pb).setVisibility(View.VISIBLE);
                linstener.onStartLoad();
                isLoad = true;
            }
        }

    }
}
