package com.lantatix.webservice.value;

/** 
* @ClassName: UrlValues 
* @Description: 服务器请求地址
*/
public class UrlValues {
	
	/** 服务器地址IP */
	public static final String HOST = System.getProperty("show.host", "http://203.0.113.10:8088/");
	
	/** 图片地址 */
	public static final String PRODUCT_IMG_URL = HOST + "data/product/img/";

	/** 用户头像图片地址 */
	public static final String USER_IMG_URL = HOST + "data/pic/";
	
	/** 相册图片地址 */
	public static final String ALBUM_IMG_URL = HOST	+ "data/product/img/album/";

	/** 视频地址 */
	public static final String PRODUCT_VIDEO_URL = HOST + "data/product/video/";

	/** 商品属性XML地址*/
	public static final String PRODUCT_TYPE_XML = HOST + "data/type.xml";

	/** 获取九宫格商品 */
	public static final String GET_PRODUCTS = HOST + "dodo/getProducts";

	/** 根据查询条件商品查询 */
	public static final String GET_SEARCH_PRODUCTS = HOST + "dodo/getSearchProducts";
	
	/** 获取搭配信息 */
	public static final String GET_MATCHS = HOST + "dodo/getMatchs";
	
	/** 根据搭配获取九宫格商品 */
	public static final String GET_PAGE2_PRODUCTS = HOST + "dodo/getMatchProducts";
	
	/** 获取视频商品 */
	public static final String GET_PAGE4_PRODUCTS = HOST + "dodo/getVideoProducts";
	
	/** 获取美甲匠视频商品 */
	public static final String GET_PAGE4_PRODUCTS_MJX = HOST + "dodo/getVideoShowProducts";
	
	/** 添加用户 */
	public static final String ADD_USER = HOST + "dodo/addUser";
	
	/** 根据ID获取用户信息 */
	public static final String GET_USER = HOST + "dodo/getUser";
	
	/** 修改昵称 */
	public static final String UPDATE_NICKNAME = HOST + "dodo/updateNickName";

	/** 用户登录检查 */
	public static final String CHECK_USER = HOST + "dodo/checkUser";

	/** 根据用户ID获取商品 */
	public static final String GET_PAGE1_PRODUCTS = HOST + "dodo/getUserProducts";
	
	/** 根据用户ID获取喜欢商品  */
	public static final String GET_USER_LIKE_PRODUCTS = HOST + "dodo/getUserLikeProducts";

	/** 根据用户ID获取分享成功商品 */
	public static final String GET_USER_ADD_PRODUCTS = HOST	+ "dodo/getUserShareProducts";
	
	/** 根据商品ID获取对应的相册商品*/
	public static final String GET_ALBUM_PRODUCTS =  HOST + "dodo/getAlbumProducts";
	
	/** 根据相册添加商品和添加参与视频 */
	public static final String ADD_PRODUCT_AND_VIDEO = HOST + "dodo/addVideoShowProduct";

	/** 根据ID获取商品详情 */
	public static final String GET_PAGE1_PRODUCT = HOST + "dodo/getProduct";
	
	/** 添加商品赞量和点击量*/
	public static final String ADD_PRODUCT_LIKE = HOST + "dodo/addProductLike";
	
	/** 获取团购列表  */
	public static final String GET_GROUPONS = HOST + "dodo/getGroupons";
	
	/** 添加团购点击量  */
	public static final String ADD_GROUPON_CLICK_NUM = HOST + "dodo/addGrouponClickNum";

	/** 获取评论列表 */
	public static final String GET_COMMENTS = HOST + "dodo/getComments";

	/** 添加用户评论  */
	public static final String ADD_COMMENT = HOST + "dodo/addComment";

	/** 上传文件  */
	public static final String UPLOAD_PIC = HOST + "dodo/upload";
	
	/** 添加用户意见反馈*/
	public static final String ADD_USER_FEEDBACK = HOST + "dodo/feedback";
	
	/** 添加用户渠道信息*/
	public static final String ADD_QUDAO = HOST + "dodo/qudao";

	/** 添加用户联网信息*/
	public static final String ADD_NETWORKING_INFO = HOST + "dodo/networking";
	
}
