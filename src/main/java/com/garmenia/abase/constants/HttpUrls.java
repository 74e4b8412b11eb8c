/*
 * Central table of server endpoint strings. Each request URL is built once, at class
 * initialization, by appending an action path to one of two base addresses. Both bases are read
 * from JVM system properties, with built-in defaults when a property is unset. BaseUrl feeds the
 * main API endpoints and BaseMediaUrl feeds the upload services, while IMPort and BaseImUrl are
 * kept as raw port and host text. Every derived string is fixed when the class loads, so the
 * properties must be set before any code first touches this class.
 */
package com.garmenia.abase.constants;

/*
 * @usage:路径配置类
 */
public final class HttpUrls {
	public static String BaseUrl = System.getProperty("caifuquan.BaseUrl", "https://api.shop.example/wealth/");
	/**
	 * Has no trailing slash, so the derived upload URLs add their own leading slash. Like BaseUrl
	 * it is read once, and fileUploadUrl and avatarUploadUrl keep the value it had at class
	 * initialization even if it is reassigned later.
	 */
	public static String BaseMediaUrl = System.getProperty("caifuquan.BaseMediaUrl", "http://203.0.113.10:8080/MediaServer/service");

	/**
	 * Kept as a String rather than a number, so a caller needing an int port must parse it. A
	 * non-numeric property value would only surface at that parse.
	 */
	public static String IMPort = System.getProperty("caifuquan.IMPort", "6222");
	/**
	 * 加密秘钥
	 */
	public static String encryptKey = "XXXXXXXX";
	/**
	 * A bare host with no scheme or path, unlike the two HTTP bases, so appending an action path
	 * to it would not form a URL. Its port comes separately from IMPort.
	 */
	public static String BaseImUrl = System.getProperty("caifuquan.BaseImUrl", "203.0.113.10");

	/**
	 * Static initializers run in textual order, so this line must stay below BaseMediaUrl. If it
	 * were moved above, BaseMediaUrl would still be null here and the result would be
	 * "null/FileService".
	 */
	public static String fileUploadUrl = BaseMediaUrl + "/FileService";
	/**
	 * Follows the same ordering rule as fileUploadUrl and differs only in the service name
	 * appended.
	 */
	public static String avatarUploadUrl = BaseMediaUrl + "/AvatarService";
	
	/**
	 * 检测版本升级Url
	 */
	public static String updateUrl = BaseUrl + "newversion.action";

	/**
	 * 登录请求Url
	 */
	public static final String LoginUrl = BaseUrl + "login.action";

	/**
	 * 注销请求Url
	 */
	public static final String LoginOutUrl = BaseUrl + "logout.action";

	/**
	 * 设置推送
	 */
	public static final String setPushState = BaseUrl + "setpush.action";

	/**
	 * 获取推送
	 */
	public static final String getPushState = BaseUrl + "getpush.action";

	/**
	 * 注册Url
	 */
	public static final String rigsterUrl = BaseUrl + "userregist.action";
	/**
	 * 注册绑定Url
	 */
	public static final String registerBindUrl = BaseUrl + "regist_bind.action";

	/**
	 * 绑定Url
	 */
	public static final String bindUrl = BaseUrl + "associate.action";
	/**
	 * 获取验证码Url
	 */
	public static final String getVerCodeUrl = BaseUrl
			+ "registverifycode.action";

	/**
	 * 获取忘记密码验证码Url
	 */
	public static final String getVerCodeForgetUrl = BaseUrl
			+ "verifycode.action";

	/**
	 * 忘记密码Url
	 */
	public static final String forgetPassUrl = BaseUrl
			+ "forgetpasswd.action";

	/**
	 * 修改密码Url
	 */
	public static final String resetpasswdUrl = BaseUrl + "user/resetpasswd.action";

	/**
	 * 获取短视卡Url
	 */
	public static final String getShortVCardUrl = BaseUrl + "shortvcard.action";

	/**
	 * 获取视卡Url
	 */
	public static final String getVcardUrl = BaseUrl + "user/getvcard.action";

	/**
	 * 搜索视卡Url
	 */
	public static final String searchVcardUrl = BaseUrl + "searchvcard.action";
 
	/**
	 * 上传视卡Url
	 */
	public static final String setVcardUrl = BaseUrl + "setvcard.action";

	/**
	 * 意见反馈Url
	 */
	public static final String setSuggestUrl = BaseUrl + "suggest.action";

	/**
	 * 上传app信息
	 */
	public static final String uploadAppInfo = BaseUrl + "common/load.action";

	/**
	 * 上传gps
	 */
	public static final String uploadGPS = BaseUrl + "uploadgps.action";

	/**
	 * 关于我们
	 */
	public static final String aboutUsUrl = BaseUrl + "aboutus.action";

	/**
	 * 获取首页广告滚播
	 */
	public static final String getAdvertiseList = BaseUrl + "hpadslist.action";

	/**
	 * 获取全部商品类型
	 */
	public static final String getHomeGoodsList = BaseUrl + "goodcatlist.action";

	/**
	 * 获取商品搜索列表数据
	 */
	public static final String goodsSearchUrl = BaseUrl + "prodsearch.action";

	/**
	 * 获取商品分类列表(一级目录)
	 */
	public static final String goodsTypeListUrl = BaseUrl
			+ "goodslistbytyp.action";

	/**
	 * 获取商品分类列表(二级目录)
	 */
	public static final String goodsDivisionListUrl = BaseUrl + "saglist.action";

	/**
	 * 获取商品详情
	 */
	public static final String getGoodsDetail = BaseUrl + "goodsdetail.action";

	/**
	 * 获取商品评论
	 */
	public static final String getGoodsCommentsList = BaseUrl
			+ "goodscmmt.action";

	/**
	 * 添加商品到购物车
	 */
	public static final String add2CartUrl = BaseUrl + "atshppgcar.action";
	// 更新购物车数量
	public static final String updateCartCountUrl = BaseUrl
			+ "";

	/**
	 * 收藏商品
	 */
	public static final String saveGoodsUrl = BaseUrl + "goodcoll.action";

	// ----订单详情 begin-------
	/**
	 * 产生订单接口
	 */
	public static final String createOrderUrl = BaseUrl + "createof.action";

	/**
	 * A second order-creation endpoint beside createOrderUrl, pointing at create_order.action
	 * instead of createof.action. Both exist together, and nothing in this class chooses between
	 * them.
	 */
	public static final String createOrderNewUrl = BaseUrl
			+ "create_order.action";
	/**
	 * 运费请求接口
	 */
	public static final String getPostageUrl = BaseUrl + "postage.action";

	/**
	 * 获取支付列表接口
	 */
	public static final String getPayListUrl = BaseUrl + "paymenttypelist.action";

	/**
	 * 获取发票信息
	 */
	public static final String getFactInfoUrl = BaseUrl + "factinfo.action";

	/**
	 * 获取收货地址列表
	 */
	public static final String getAddressUrl = BaseUrl
			+ "getshippingaddress.action";

	/**
	 * 添加收获地址
	 */
	public static final String addAddressUrl = BaseUrl
			+ "addshippingaddress.action";

	/**
	 * 获取订单详情
	 */
	public static final String getOrderDetailUrl = BaseUrl + "ofdetail.action";

	/**
	 * 删除订单
	 */
	public static final String deleteOrderUrl = BaseUrl + "delorderif.action";

	/**
	 * 更新订单状态
	 */
	public static final String updateOrderStatusUrl = BaseUrl
			+ "updateorderstat.action";

	/**
	 * 请求微信支付
	 */
	public static final String wxPrepayUrl = BaseUrl + "wxprepay.action";

	/**
	 * 支付宝支付
	 */
	public static final String aliPrepayUrl = BaseUrl + "aliprepay.action";
	// ----订单详情 end-------

	/**
	 * 获取我的订单列表
	 */
	public static final String myOrderListUrl = BaseUrl + "oflist.action";

	/**
	 * 发表商品评论
	 */
	public static final String goodsCommentUrl = BaseUrl
			+ "addgoodscmmt.action";

	/**
	 * 获取我的收藏列表
	 */
	public static final String mySavedListUrl = BaseUrl + "colllist.action";

	/**
	 * 删除收藏
	 */
	public static final String deleteSavedUrl = BaseUrl + "colldel.action";

	/**
	 * 获取购物车列表
	 */
	public static final String getCartUrl = BaseUrl
			+ "shppgcargdslist.action";
	/**
	 * 删除购物车
	 */
	public static final String deleteCartUrl = BaseUrl
			+ "delgdonshppgcar.action";

	/**
	 * 我的钱包详情
	 */
	public static final String walletInfoUrl = BaseUrl
			+ "wallet_infos.action";

	/**
	 * 提现
	 */
	public static final String withdrawUrl = BaseUrl + "withdraw.action";

	/**
	 * 提现列表
	 */
	public static final String withdrawListUrl = BaseUrl
			+ "withdrawlist.action";

	/**
	 * 详细身份信息
	 */
	public static final String rnameauthUrl = BaseUrl + "rnameauth.action";

	/**
	 * 提现规则
	 */
	public static final String withdrawRuleUrl = BaseUrl
			+ "withdrawalrule.action";

	/**
	 * 提现明细，转账到账户列表
	 */
	public static final String wcashListUrl = BaseUrl + "wcash_dlist.action";

	/**
	 * 消费提现规则， 积分获取列表
	 */
	public static final String climitListUrl = BaseUrl + "climit_dlist.action";


	/**
	 * 在线客服
	 */
	public static final String getServicePhoneUrl = BaseUrl
			+ "customerservice.action";


	/**
	 * 分享盈利url
	 */
	public static final String shareUrl = BaseUrl + "share_url.action";

	/**
	 * 成为商家url
	 */
	public static final String becomSubUrl = BaseUrl + "become_sub.action";

	/**
	 * 获取商家列表数据
	 */
	public static final String sellerListUrl = BaseUrl + "wealth/nearshops.action";

	/**
	 * 获取商家列表模糊查询数据
	 */
	public static final String sellerSearchUrl = BaseUrl + "wealth/searchshop.action";

	/**
	 * 商家详情
	 */
	public static final String sellerDetailUrl = BaseUrl + "wealth/shopdetail.action";

	/**
	 * 获取商家认证状态
	 */
	public static final String sellerAuthStatus = BaseUrl + "wealth/shopapplystatus.action";


	/**
	 * 获取申请商家信息
	 */
	public static final String getsellerMessage = BaseUrl + "wealth/shopapplyinfo.action";

	/**
	 * 发表申请商家信息
	 */
	public static final String sellerMDMessage = BaseUrl + "wealth/applyshop.action";

	/**
	 * 获取申账户信息
	 */
	public static final String getAccountMessage = BaseUrl + "wealth/shopaccountinfo.action";


	/**
	 * 修改申账户信息
	 */
	public static final String AccountMessageUpdate = BaseUrl + "wealth/applyshopaccountinfo.action";

	/**
	 * 提交审核修改
	 */
	public static final String ShenHeSumitUpdate = BaseUrl + "wealth/submitapply.action";

	/**
	 * 微信收款码
	 */
	public static final String weChatGetMoney = BaseUrl + "wealth/shopwxpayqrcode.action";

	/**
	 * 支付宝收款码
	 */
	public static final String alipayGetMoney = BaseUrl + "wealth/shopalipayqrcode.action";

	/**
	 * 商家个人收益
	 */
	public static final String sellerInCome= BaseUrl + "wealth/shopincome.action";

	/**
	 * 商家收益提现
	 */
	public static final String sellerTiXian= BaseUrl + "wealth/shopwithdraw.action";

	/**
	 * 商家收益提现列表
	 */
	public static final String sellerTiXianList= BaseUrl + "wealth/shopwithdrawrecord.action";

	/**
	 * 根据卡号获取银行
	 */
	public static final String getbankbyCard= BaseUrl + "wealth/getbankbycardno.action";

	/**
	 * 获取支行
	 */
	public static final String getBranchbank= BaseUrl + "wealth/getbranchbank.action";

	/**
	 * 获取收益记录
	 */
	public static final String incomeDetail= BaseUrl + "wealth/incomehistory.action";

	/**
	 * 获取分享列表
	 */
	public static final String subUser= BaseUrl + "sub_user.action";

	/**
	 * 所有下级
	 */
	public static final String allSubUser= BaseUrl + "all_sub_user.action";
	/**
	 * 上级
	 */
	public static final String getParentUser= BaseUrl + "my_parent.action";
	/**
	 * 编辑备注
	 */
	public static final String setRemark= BaseUrl + "set_remark.action";

	/**
	 * 热门商家分类
	 */
	public static final String cateGoryList= BaseUrl + "categorylist.action";
	/**
	 * 首页热门商家图标进来的列表
	 */
	public static final String subCateGoryList= BaseUrl + "sub_two_categorylist";


}
