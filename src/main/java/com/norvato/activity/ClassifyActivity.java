/*
 * Shows a list of product categories loaded over HTTP and opens ChildClassifyActivity when a
 * category or the all-goods row is tapped. onCreate finds the views, wires the click handlers,
 * then builds the adapter on classifyInfoList and starts the request. A successful response
 * refills that same list in place and refreshes the adapter. onDestroy clears and nulls the list,
 * adapter and RecyclerView, so a late response finds nothing to update.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.adapter.ClassifyAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.ClassifyInfo;
import com.norvato.result.ClassifyResult;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.HorizontalDividerItemDecoration;
import com.norvato.view.SyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private RecyclerView rvContent=null;
    private ClassifyAdapter classifyAdapter=null;
    private List<ClassifyInfo> classifyInfoList=null;
    private LinearLayout llAllGoods;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        // Order matters: bindView and initData use the views found here, so calling them first
        // would dereference null fields.
        initView();
        bindView();
        initData();
    }

    private void initView() {
        llLeft = findViewById(R.id.ll_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        rvContent=findViewById(R.id.rv_content);
        llAllGoods=findViewById(R.id.ll_all_goods);

    }

    private void bindView() {
        llLeft.setOnClickListener(this);
        llAllGoods.setOnClickListener(this);
    }

    private void initData() {
        tvTitle.setText("分类浏览");

        classifyInfoList=new ArrayList<>();
        classifyAdapter=new ClassifyAdapter(this,classifyInfoList);
        // The clicked position indexes classifyInfoList, which the HTTP response fills, so the
        // category id and title sent on come from the same row the user tapped.
        classifyAdapter.setOnItemClickListener(new ClassifyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, long itemId) {
                Intent intent=new Intent(ClassifyActivity.this,ChildClassifyActivity.class);
                intent.putExtra("cid",classifyInfoList.get(position).getCid());
                intent.putExtra("title",classifyInfoList.get(position).getTitle());
                ClassifyActivity.this.startActivity(intent);
            }
        });
        SyLinearLayoutManager linearLayoutManager=new SyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(0xFFDBDBDB).margin(Util.dip2px(this,12),0).build());
        rvContent.setAdapter(classifyAdapter);

        // The request starts only after the adapter is attached, so the notify call in the
        // response handler has rows to redraw.
        getClassifyInfoByHttp();
    }
    @Override
    protected void onDestroy() {
        // Nulling the list here is what makes onCompleteTask skip its update when the request
        // finishes after the screen is gone.
        if(classifyInfoList!=null){
            classifyInfoList.clear();
            classifyInfoList=null;
        }
        if(classifyAdapter!=null){
            classifyAdapter.notifyDataSetChanged();
            classifyAdapter=null;
        }
        if(rvContent!=null){
            rvContent.setAdapter(null);
            rvContent=null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.ll_all_goods:
                intent=new Intent(ClassifyActivity.this,ChildClassifyActivity.class);
                // The string "0" goes under the same cid key that category taps use, together with
                // a fixed title, so the child screen opens for all goods instead of one category.
                intent.putExtra("cid","0");
                intent.putExtra("title","全部商品");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void getClassifyInfoByHttp(){
        // run issues the category request and onCompleteTask handles the ClassifyResult it
        // returns.
        new BaseHttpAsyncTask<Void, Void, ClassifyResult>(this,true) {
            @Override
            protected void onCompleteTask(ClassifyResult result) {
                // A code of 0 is the success case; any other code shows the server message as a
                // toast.
                if(result.getCode()==0){
                    // A null or empty category list from a successful response leaves the rows
                    // already shown untouched. The null check on classifyInfoList also covers
                    // classifyAdapter, because onDestroy nulls both.
                    if(classifyInfoList!=null&&result.getClassifyInfos()!=null&&result.getClassifyInfos().size()>0){
                        classifyInfoList.clear();
                        classifyInfoList.addAll(result.getClassifyInfos());
                        classifyAdapter.notifyDataSetChanged();
                    }
                }else {
                    // If the server sends no message, a fixed generic error text is shown instead.
                    if(StringUtil.isEmpty(result.getMsg())){
                        showMyToast("服务器异常，请稍后再试！");
                    }else {
                        showMyToast(result.getMsg());
                    }
                }
            }
            @Override
            protected ClassifyResult run(Void... params) {
                return HttpRequestUtil.getInstance().getClassifyInfo();
            }
        }.execute();
    }
    // Sets the list height to length rows of size dp each
    private void setAdapterHeght(int length,int size,RecyclerView recyclerView){
        // Four rows of 50 dp give a height of 4 times the pixel value that dip2px returns for 50
        // dp.
        int height=length*Util.dip2px(ClassifyActivity.this,size);
        LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
        recyclerView.setLayoutParams(linearParams);
    }
}
