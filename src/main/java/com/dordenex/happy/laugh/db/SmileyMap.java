/*
 * Eager singleton holding an ordered table from bracketed emoticon tokens to image file names. The
 * private constructor fills a LinkedHashMap once, when the class initializes. getInstance and get
 * hand every caller that same map, so its iteration order is exactly the order of the put calls
 * below, and any change one caller makes is seen by all others.
 */
package com.dordenex.happy.laugh.db;

import java.util.LinkedHashMap;

/**
 * 表情列表
 *
 */
public class SmileyMap {

	/**
	 * Created in the static initializer, so the map is built on first use of the class, and class
	 * initialization runs the constructor only once.
	 */
	private static SmileyMap instance = new SmileyMap();

	/**
	 * A LinkedHashMap keeps insertion order, so iterating keySet or entrySet yields entries as
	 * they were put; keys are exact, case-sensitive strings, so [OK] finds nothing while [ok]
	 * does.
	 */
	private LinkedHashMap<String, String> map = null;

	private SmileyMap() {
		map = new LinkedHashMap<String, String>();
		// Keys include the square brackets, so a token without them is not a key. Putting an
		// existing key again replaces its file name but keeps its original position.
		map.put("[爱你]", "d_aini.png");
		map.put("[奥特曼]", "d_aoteman.png");
		map.put("[拜拜]", "d_baibai.png");
		map.put("[悲伤]", "d_beishang.png");
		map.put("[鄙视]", "d_bishi.png");
		map.put("[闭嘴]", "d_bizui.png");
		map.put("[馋嘴]", "d_chanzui.png");
		map.put("[吃惊]", "d_chijing.png");
		map.put("[打哈欠]", "d_dahaqi.png");
		map.put("[顶]", "d_ding.png");
		map.put("[doge]", "d_doge.png");
		map.put("[喵喵]", "d_miao.png");
		map.put("[神兽]", "d_shenshou.png");
		map.put("[最右]", "d_zuiyou.png");
		map.put("[打脸]", "d_dalian.png");
		map.put("[防毒面具]", "d_fangdumianju.png");
		map.put("[肥皂]", "d_feizao.png");
		map.put("[愤怒]", "d_fennu.png");
		map.put("[感冒]", "d_ganmao.png");
		map.put("[鼓掌]", "d_guzhang.png");
		map.put("[哈哈]", "d_haha.png");
		map.put("[害羞]", "d_haixiu.png");
		map.put("[汗]", "d_han.png");
		map.put("[呵呵]", "d_hehe.png");
		map.put("[黑线]", "d_heixian.png");
		map.put("[哼]", "d_heng.png");
		map.put("[花心]", "d_huaxin.png");
		map.put("[可爱]", "d_keai.png");
		map.put("[可怜]", "d_kelian.png");
		map.put("[酷]", "d_ku.png");
		map.put("[困]", "d_kun.png");
		map.put("[懒得理你]", "d_landelini.png");
		map.put("[泪]", "d_lei.png");
		map.put("[男孩儿]", "d_nanhaier.png");
		map.put("[怒]", "d_nu.png");
		map.put("[怒骂]", "d_numa.png");
		map.put("[女孩儿]", "d_nvhaier.png");
		map.put("[钱]", "d_qian.png");
		map.put("[亲亲]", "d_qinqin.png");
		map.put("[生病]", "d_shengbing.png");
		map.put("[失望]", "d_shiwang.png");
		map.put("[衰]", "d_shuai.png");
		map.put("[书呆子]", "d_shudaizi.png");
		map.put("[睡觉]", "d_shuijiao.png");
		map.put("[思考]", "d_sikao.png");
		map.put("[太开心]", "d_taikaixin.png");
		map.put("[偷笑]", "d_touxiao.png");
		map.put("[吐]", "d_tu.png");
		map.put("[兔子]", "d_tuzi.png");
		map.put("[挖鼻屎]", "d_wabishi.png");
		map.put("[委屈]", "d_weiqu.png");
		map.put("[笑cry]", "d_xiaoku.png");
		map.put("[熊猫]", "d_xiongmao.png");
		map.put("[嘻嘻]", "d_xixi.png");
		map.put("[嘘]", "d_xu.png");
		map.put("[阴险]", "d_yinxian.png");
		map.put("[疑问]", "d_yiwen.png");
		map.put("[右哼哼]", "d_youhengheng.png");
		map.put("[晕]", "d_yun.png");
		map.put("[抓狂]", "d_zhuakuang.png");
		map.put("[猪头]", "d_zhutou.png");
		map.put("[做鬼脸]", "d_zuoguilian.png");
		map.put("[左哼哼]", "d_zuohengheng.png");
		// From here the file names switch from the d_ prefix to f_; the map treats all prefixes
		// alike, and they only change which file is named.
		map.put("[给力]", "f_geili.png");
		map.put("[互粉]", "f_hufen.png");
		map.put("[囧]", "f_jiong.png");
		map.put("[萌]", "f_meng.png");
		map.put("[神马]", "f_shenma.png");
		map.put("[帅]", "f_shuai.png");
		map.put("[威武]", "f_v5.png");
		map.put("[喜]", "f_xi.png");
		map.put("[织]", "f_zhi.png");
		// [haha] and [哈哈] are different keys with different files, and Latin tokens are matched
		// the same way as Chinese ones.
		map.put("[haha]", "h_haha.png");
		map.put("[不要]", "h_buyao.png");
		map.put("[good]", "h_good.png");
		map.put("[来]", "h_lai.png");
		map.put("[ok]", "h_ok.png");
		map.put("[拳头]", "h_quantou.png");
		map.put("[弱]", "h_ruo.png");
		map.put("[握手]", "h_woshou.png");
		map.put("[耶]", "h_ye.png");
		map.put("[赞]", "h_zan.png");
		map.put("[最差]", "h_zuicha.png");
		// Values are bare file names with no directory, so whatever loads them must supply the
		// location.
		map.put("[心]", "l_xin.png");
		map.put("[伤心]", "l_shangxin.png");
		map.put("[爱心传递]", "l_aixinchuandi.png");
		// A file name need not echo its token; the value is whatever string is stored here, and
		// callers get that string back.
		map.put("[冰棍]", "o_bingun.png");
		map.put("[电影]", "o_dianying.png");
		map.put("[发红包]", "o_fahongbao.png");
		map.put("[飞机]", "o_feiji.png");
		map.put("[风扇]", "o_fengshan.png");
		map.put("[干杯]", "o_ganbei.png");
		map.put("[红丝带]", "o_hongsidai.png");
		map.put("[话筒]", "o_huatong.png");
		map.put("[咖啡]", "o_kafei.png");
		map.put("[蜡烛]", "o_lazhu.png");
		map.put("[礼物]", "o_liwu.png");
		map.put("[绿丝带]", "o_lvsidai.png");
		map.put("[汽车]", "o_qiche.png");
		map.put("[实习]", "o_shixi.png");
		map.put("[手机]", "o_shouji.png");
		map.put("[手套]", "o_shoutao.png");
		map.put("[围脖]", "o_weibo.png");
		map.put("[围观]", "o_weiguan.png");
		map.put("[温暖帽子]", "o_wennuanmaozi.png");
		map.put("[西瓜]", "o_xigua.png");
		map.put("[音乐]", "o_yinyue.png");
		map.put("[照相机]", "o_zhaoxiangji.png");
		map.put("[钟]", "o_zhong.png");
		map.put("[自行车]", "o_zixingche.png");
		map.put("[足球]", "o_zuqiu.png");
		map.put("[浮云]", "w_fuyun.png");
		map.put("[落叶]", "w_luoye.png");
		map.put("[沙尘暴]", "w_shachenbao.png");
		map.put("[太阳]", "w_taiyang.png");
		map.put("[微风]", "w_weifeng.png");
		map.put("[鲜花]", "w_xianhua.png");
		map.put("[下雨]", "w_xiayu.png");
		map.put("[雪]", "w_xue.png");
		map.put("[雪人]", "w_xueren.png");
		map.put("[月亮]", "w_yueliang.png");

		// The lxh_ block is put last, so these tokens iterate after all the others.
		map.put("[悲催]", "lxh_beicui.png");
		map.put("[被电]", "lxh_beidian.png");
		map.put("[崩溃]", "lxh_bengkui.png");
		map.put("[别烦我]", "lxh_biefanwo.png");
		map.put("[不好意思]", "lxh_buhaoyisi.png");
		map.put("[不想上班]", "lxh_buxiangshangban.png");
		map.put("[得意地笑]", "lxh_deyidexiao.png");
		map.put("[给劲]", "lxh_feijin.png");
		map.put("[好爱哦]", "lxh_haoaio.png");
		map.put("[好棒]", "lxh_haobang.png");
		map.put("[好囧]", "lxh_haojiong.png");
		map.put("[好喜欢]", "lxh_haoxihuan.png");
		map.put("[hold住]", "lxh_holdzhu.png");
		map.put("[杰克逊]", "lxh_jiekexun.png");
		map.put("[纠结]", "lxh_jiujie.png");
		map.put("[巨汗]", "lxh_juhan.png");
		map.put("[抠鼻屎]", "lxh_koubishi.png");
		map.put("[困死了]", "lxh_kunsile.png");
		map.put("[雷锋]", "lxh_leifeng.png");
		map.put("[泪流满面]", "lxh_leiliumanmian.png");
		map.put("[玫瑰]", "lxh_meigui.png");
		map.put("[噢耶]", "lxh_oye.png");
		map.put("[霹雳]", "lxh_pili.png");
		map.put("[瞧瞧]", "lxh_qiaoqiao.png");
		map.put("[丘比特]", "lxh_qiubite.png");
		map.put("[求关注]", "lxh_qiuguanzhu.png");
		map.put("[群体围观]", "lxh_quntiweiguan.png");
		map.put("[甩甩手]", "lxh_shuaishuaishou.png");
		map.put("[偷乐]", "lxh_toule.png");
		map.put("[推荐]", "lxh_tuijian.png");
		map.put("[互相膜拜]", "lxh_xianghumobai.png");
		map.put("[想一想]", "lxh_xiangyixiang.png");
		map.put("[笑哈哈]", "lxh_xiaohaha.png");
		map.put("[羞嗒嗒]", "lxh_xiudada.png");
		map.put("[许愿]", "lxh_xuyuan.png");
		map.put("[有压力]", "lxh_youyali.png");
		map.put("[赞啊]", "lxh_zana.png");
		map.put("[震惊]", "lxh_zhenjing.png");
		map.put("[转发]", "lxh_zhuanfa.png");
	}

	/**
	 * Returns the instance built when the class initialized; there is no lazy creation or reset.
	 */
	public static SmileyMap getInstance() {
		return instance;
	}

	/**
	 * Returns the live map, not a copy, so a put or remove by any caller changes the table for the
	 * rest of the app.
	 */
	public LinkedHashMap<String, String> get() {
		return map;
	}
}
