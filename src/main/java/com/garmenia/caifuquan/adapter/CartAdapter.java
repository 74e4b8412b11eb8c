/*
 * Binds shopping-cart rows, tracking which goods are checked and their counts, and reports changes
 * to the owner's ChangeListener. All goods start checked when the adapter is built. The plus and
 * minus buttons, the check box and checkAll change the goods objects in place and then call
 * notifyCheckChange, which redraws the list and passes the whole data list to checkChange.
 * Deleting asks for confirmation, posts the cart record id to the server, and only on result 1
 * removes the goods locally and also calls datasChange.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.ImageLoadUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.Goods;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class CartAdapter extends CommonAdapter<Goods> {
	
	/**
	 * Must be non-null: the constructor already calls it through initCheck whenever the data list
	 * is non-null.
	 */
	private ChangeListener changeListener;
	private Context context;
	/**
	 * This is both the step for plus and minus and the lowest count minus can reach: count 3
	 * becomes 2, while count 1 stays 1.
	 */
	private int num = 1;//默认购买一件

	public CartAdapter(Context context, List<Goods> datas,ChangeListener changeListener) {
        super(context, datas);
        this.changeListener = changeListener;
        this.context = context;
        // Runs after super, so the listener gets its first checkChange during construction, before
        // the caller holds the adapter.
        initCheck(datas);
    }

    /**
     * checkChange fires on every check or count change; datasChange fires only after a successful
     * server delete.
     */
    public interface ChangeListener{
        void checkChange(List<Goods> datas);
        void datasChange(List<Goods> datas);
	}
    
    
    public void initCheck (List<Goods> datas) {
        // A null list leaves nothing checked and sends no callback.
        if(datas!=null){
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).setChecked(true);
            }
            changeListener.checkChange(datas);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_cart;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, final Goods cartGoods) {
        ImageView sub_tv = viewHolder.findViewById(R.id.sub_tv);//减号
        ImageView add_tv = viewHolder.findViewById(R.id.add_tv);//加号
        TextView num_tv = viewHolder.findViewById(R.id.num_tv);//数量
        TextView goods_price_tv = viewHolder.findViewById(R.id.goods_price_tv);//花币数量或者价格
        TextView tv_price_desc = viewHolder.findViewById(R.id.tv_price_desc);//花币数量或者价格说明
        TextView goods_name_tv = viewHolder.findViewById(R.id.goods_name_tv);//商品名称
        ImageView goods_item_box = viewHolder.findViewById(R.id.goods_item_box);//选中状态
        ImageView img_del = viewHolder.findViewById(R.id.img_del);//删除
        ImageView goods_img = viewHolder.findViewById(R.id.goods_img);//商品图片
        
        
       
        // The amount is parsed from getTprice and formatted by NumUtils, but it is shown only when
        // getPrice is non-null.
        if(cartGoods.getPrice()!=null) {
	        goods_price_tv.setText("¥" + NumUtils.switch2Double(Double.valueOf(cartGoods.getTprice()).doubleValue()));
        }
        
        
       
        
        if(cartGoods.getPrice()!=null) {
        	tv_price_desc.setText(NumUtils.getPriceDesc(cartGoods.getPrice(), cartGoods.getWprice()));
        }
        
        
        
        goods_name_tv.setText(cartGoods.getName());
        num_tv.setText(String.valueOf(cartGoods.getCount()));//商品数量
        // Both branches set the icon, so a recycled row never keeps the previous item's check
        // state.
        if (cartGoods.isChecked()) {
        	goods_item_box.setImageResource(R.mipmap.checked_red);
        } else {
        	goods_item_box.setImageResource(R.mipmap.check_normal);
        }
        //加载商品图片
        ImageLoadUtil.getInstance().displayRoundImgWithDefault(cartGoods.getAvatar(), goods_img,R.drawable.default_image);
        
        
        add_tv.setOnClickListener(new View.OnClickListener() {//加号
			
			@Override
			public void onClick(View view) {
				
				cartGoods.setCount(cartGoods.getCount()+num);
				  notifyCheckChange();
			}
		});
        
        sub_tv.setOnClickListener(new View.OnClickListener() {//减号
			
			@Override
			public void onClick(View view) {
				// Stops at one item, so the count cannot reach zero from here; removing goods goes
				// through the delete button.
				if(cartGoods.getCount()>num) {// 大于一件才可减号
					cartGoods.setCount(cartGoods.getCount()-num);
					  notifyCheckChange();
				}
			}
		});
        
        
        
        goods_item_box.setOnClickListener(new CheckClickListener(position));
        
        //点击删除时弹出对话框
        img_del.setOnClickListener(new DeleteClickListener(cartGoods));
        
        
  
        //点击跳转商品详情
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The null check only guards against a missing context; the detail screen receives
				// the goods id as the "id" extra.
				if(context!=null){
					Intent intent2Goods = new Intent(context, GoodsDetailActivity.class);
					intent2Goods.putExtra("id", cartGoods.getId());
					context.startActivity(intent2Goods);
				}
			}
		});
        
        
       
        
    }
    
    /**
     * 刷新列表并通知选中商品变化
     */
	public void notifyCheckChange(){
		notifyDataSetChanged();
		changeListener.checkChange(getDatas());
	}
    
    private void addGoodsNum(){
    	
    	   List<Param> params = new ArrayList<Param>();
           BcjmHttp.postAsyn(HttpUrls.updateCartCountUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
               @Override
               public void onError(Request request, Exception e) {
               }
               @Override
               public void onResponse(ResultBean<JsonObject> response) {
               }
           });
    	
    }
    

	public void checkAll(boolean checked) {
		for(int i=0;i<getDatas().size();i++){
			getDatas().get(i).setChecked(checked);
		}
		notifyCheckChange();
	}
	
	/**
	 * Looks up the goods at click time by the bound position. Each redraw rebinds the row with a
	 * fresh listener holding its current position.
	 */
	public class CheckClickListener implements View.OnClickListener{
		private int position;
		public CheckClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			getDatas().get(position).setChecked(!getDatas().get(position).isChecked());
			notifyCheckChange();
		}
		
	}
	
	
	/**
	 * Holds the goods object rather than a position, so the row removed is the one that was
	 * tapped.
	 */
	public class DeleteClickListener implements View.OnClickListener{
		
		private Goods cartGoods;
		
		public DeleteClickListener(Goods cartGoods) {
			this.cartGoods = cartGoods;
		}

		@Override
		public void onClick(View v) {
			
			DialogUtil.showConfirmDialog(context, "您确定删除此商品么?", new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					
			    	List<Param> params = new ArrayList<Param>();
			    	// The server identifies the cart entry by its record id, not by the goods id.
			    	params.add(new Param("carrecid",cartGoods.getRecid()));
			        BcjmHttp.postAsyn(HttpUrls.deleteCartUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
			            @Override
			            public void onError(Request request, Exception e) {
			                 Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
			            }
			            @Override
			            public void onResponse(ResultBean<JsonObject> response) {
			            
			                // Any result other than 1 leaves the local list unchanged and only
			                // shows a failure toast.
			                if (response.getResult() == 1) {
			                	ToastUtil.toasts(context, "删除成功");
			                	// Removes the goods the row was bound to (an earlier delete may have
			                	// shifted the positions), then reports both the check state and the
			                	// data change.
			                	getDatas().remove(cartGoods);
			                	notifyCheckChange();
			                	changeListener.datasChange(getDatas());
			                }else{
			                	ToastUtil.toasts(context, "对不起，删除操作失败");
			                }
			            }
			        });
				}
			});
			
			
			
		}
		
	}
	
	
	

}
