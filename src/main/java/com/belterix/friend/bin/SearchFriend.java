/*
 * Models one user as a flat set of String fields, each with a plain getter and setter, and is
 * Serializable with a fixed version number. The constructor fills only name and username; every
 * other field stays null until its setter runs. No method reads one field to compute another, so
 * the caller must keep related fields in step, such as sfzr and sfzrCn, or id, userId, jzgno and
 * thirdTeacherId. Dates, scores and order numbers are all held as unparsed text.
 */
package com.belterix.friend.bin;

import java.io.Serializable;

/**
 * 通讯录用户实体类
 * 
 */
public class SearchFriend implements Serializable {
	/**
	 * Fixed at 1L so that Java serialization treats edited versions of the class as compatible.
	 * Changing it makes streams written with the old value fail to read back, with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Like every field here, this is text, so no format is enforced. A phone number keeps whatever
	 * spaces or dashes it was given.
	 */
	private String bgdh;// 办公电话
	private String cjgzsj;// 参加工作时间
	private String csjsrq;
	private String csksrq;
	private String csny;// 出生年月
	private String cym;// 曾用名

	/**
	 * Stored as text, so a String comparison of two values orders "10" before "9", because '1'
	 * sorts below '9'.
	 */
	private String deptOrder;// 部门顺序
	private String email;// 电子邮件
	private String fzmc;
	private String ggjsjb;
	/**
	 * Separate from userId, jzgno and thirdTeacherId. No accessor copies one into another, so each
	 * must be set on its own.
	 */
	private String id;// 教职工id

	/**
	 * Held as text, so any arithmetic on it means parsing it first. A null value means the score
	 * has never been set.
	 */
	private String growScore;// 成长积分
	private String gzgw;
	private String groupId;
	private String gwfl;
	/**
	 * The start and end times (htkssj below) are separate strings. Nothing here parses them or
	 * relates one to the other.
	 */
	private String htjssj;// 合同结束时间
	private String htkssj;// 合同开始时间

	private String jg;// 籍贯
	private String jtyb;// 家庭邮编
	private String jtzz;// 家庭地址
	private String jzgno;// 教职工号
	private String kcId;// 担任学科id
	private String kcm;// 担任学科名
	private String lwxsj;
	private String lzyy;
	private String mz;
	/**
	 * Also a String, and distinct from deptOrder; no code here relates the two.
	 */
	private String ordernum;
	private String personalizedSignature;// 个性签名
	private String pzsj;
	private String rdtsj;// 入党团时间
	/**
	 * No default is set, so a new instance reports null rather than any read or unread value.
	 */
	private String readStatus;
	private String rjxk;// 任教学科
	private String rjxkjb;// 任教学科级别
	private String scbj;// 删除标记
	private String schoolId;// 学校id
	private String schoolName;// 学校名
	private String sex;// 性别
	private String sf;// 身份
	/**
	 * sfbzr, sfhq and xwsl each have a Cn companion below. The two halves of each pair are set
	 * separately and can disagree.
	 */
	private String sfbzr;
	private String sfbzrCn;
	private String sfhq;
	private String sfhqCn;
	private String sfsh;
	private String sfzhm;// 身份证号码
	private String sfzr;// 是否主任 Y:是；N:否
	private String sfzrCn;//是否主任（中文）
	private String sj;// 手机
	private String ssbm;// 所属部门
	private String ssbmmc;// 所属部门名称
	private String thirdTeacherId;// 第三方id
	private String userId;// 用户id
	private String userSign;// 用户签名
	private String username;// 用户名
	private String wysp;// 外语水平
	private String wyyz;// 外语语种
	private String xq;
	private String xwsl;
	private String xwslCn;
	private String ydbj;
	/**
	 * The ys-prefixed fields here parallel the zg-prefixed ones further down. Each is its own
	 * field, and neither set is derived from the other.
	 */
	private String ysbysj;
	private String ysbyxx;
	private String ysxl;
	private String yxz;
	private String yzy;
	private String zc;
	private String zczt;
	private String zgbysj;// 毕业时间
	private String zgbyxx;// 毕业学校
	private String zgqk;
	private String zgxl;// 最高学历
	private String zgxw;// 最高学位
	private String zgxz;// 最高学制
	private String zgzy;// 最高专业
	private String zw;// 职务
	private String zzdh;
	private String zzmm;// 政治面貌

	/**
	 * This is the only constructor, so new instances must pass both a name and a username. Either
	 * may be null, and no other field is touched.
	 */
	public SearchFriend(String name, String username) {
		this.name = name;
		this.username = username;
	}

	/**
	 * Although it is declared after the constructor, like any instance field it already exists,
	 * defaulting to null, before the constructor body assigns it.
	 */
	private String name;

	public String getBgdh() {
		return bgdh;
	}

	public void setBgdh(String bgdh) {
		this.bgdh = bgdh;
	}

	public String getCjgzsj() {
		return cjgzsj;
	}

	public void setCjgzsj(String cjgzsj) {
		this.cjgzsj = cjgzsj;
	}

	public String getCsjsrq() {
		return csjsrq;
	}

	public void setCsjsrq(String csjsrq) {
		this.csjsrq = csjsrq;
	}

	public String getCsksrq() {
		return csksrq;
	}

	public void setCsksrq(String csksrq) {
		this.csksrq = csksrq;
	}

	public String getCsny() {
		return csny;
	}

	public void setCsny(String csny) {
		this.csny = csny;
	}

	public String getCym() {
		return cym;
	}

	public void setCym(String cym) {
		this.cym = cym;
	}

	public String getDeptOrder() {
		return deptOrder;
	}

	public void setDeptOrder(String deptOrder) {
		this.deptOrder = deptOrder;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFzmc() {
		return fzmc;
	}

	public void setFzmc(String fzmc) {
		this.fzmc = fzmc;
	}

	public String getGgjsjb() {
		return ggjsjb;
	}

	public void setGgjsjb(String ggjsjb) {
		this.ggjsjb = ggjsjb;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGrowScore() {
		return growScore;
	}

	public void setGrowScore(String growScore) {
		this.growScore = growScore;
	}

	public String getGwfl() {
		return gwfl;
	}

	public void setGwfl(String gwfl) {
		this.gwfl = gwfl;
	}

	public String getGzgw() {
		return gzgw;
	}

	public void setGzgw(String gzgw) {
		this.gzgw = gzgw;
	}

	public String getHtjssj() {
		return htjssj;
	}

	public void setHtjssj(String htjssj) {
		this.htjssj = htjssj;
	}

	public String getHtkssj() {
		return htkssj;
	}

	public void setHtkssj(String htkssj) {
		this.htkssj = htkssj;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJg() {
		return jg;
	}

	public void setJg(String jg) {
		this.jg = jg;
	}

	public String getJtyb() {
		return jtyb;
	}

	public void setJtyb(String jtyb) {
		this.jtyb = jtyb;
	}

	public String getJtzz() {
		return jtzz;
	}

	public void setJtzz(String jtzz) {
		this.jtzz = jtzz;
	}

	public String getJzgno() {
		return jzgno;
	}

	public void setJzgno(String jzgno) {
		this.jzgno = jzgno;
	}

	public String getKcId() {
		return kcId;
	}

	public void setKcId(String kcId) {
		this.kcId = kcId;
	}

	public String getKcm() {
		return kcm;
	}

	public void setKcm(String kcm) {
		this.kcm = kcm;
	}

	public String getLwxsj() {
		return lwxsj;
	}

	public void setLwxsj(String lwxsj) {
		this.lwxsj = lwxsj;
	}

	public String getLzyy() {
		return lzyy;
	}

	public void setLzyy(String lzyy) {
		this.lzyy = lzyy;
	}

	public String getMz() {
		return mz;
	}

	public void setMz(String mz) {
		this.mz = mz;
	}

	/**
	 * Returns the name given to the constructor or to the last setName call. It is unrelated to
	 * getUsername.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getPersonalizedSignature() {
		return personalizedSignature;
	}

	public void setPersonalizedSignature(String personalizedSignature) {
		this.personalizedSignature = personalizedSignature;
	}

	public String getPzsj() {
		return pzsj;
	}

	public void setPzsj(String pzsj) {
		this.pzsj = pzsj;
	}

	public String getRdtsj() {
		return rdtsj;
	}

	public void setRdtsj(String rdtsj) {
		this.rdtsj = rdtsj;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getRjxk() {
		return rjxk;
	}

	public void setRjxk(String rjxk) {
		this.rjxk = rjxk;
	}

	public String getRjxkjb() {
		return rjxkjb;
	}

	public void setRjxkjb(String rjxkjb) {
		this.rjxkjb = rjxkjb;
	}

	public String getScbj() {
		return scbj;
	}

	public void setScbj(String scbj) {
		this.scbj = scbj;
	}

	/**
	 * The school id and school name are stored as set; getSchoolName is never looked up from
	 * schoolId.
	 */
	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Any text is accepted; no fixed set of codes is checked here.
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSf() {
		return sf;
	}

	public void setSf(String sf) {
		this.sf = sf;
	}

	public String getSfbzr() {
		return sfbzr;
	}

	public void setSfbzr(String sfbzr) {
		this.sfbzr = sfbzr;
	}

	public String getSfbzrCn() {
		return sfbzrCn;
	}

	public void setSfbzrCn(String sfbzrCn) {
		this.sfbzrCn = sfbzrCn;
	}

	public String getSfhq() {
		return sfhq;
	}

	public void setSfhq(String sfhq) {
		this.sfhq = sfhq;
	}

	public String getSfhqCn() {
		return sfhqCn;
	}

	public void setSfhqCn(String sfhqCn) {
		this.sfhqCn = sfhqCn;
	}

	public String getSfsh() {
		return sfsh;
	}

	public void setSfsh(String sfsh) {
		this.sfsh = sfsh;
	}

	public String getSfzhm() {
		return sfzhm;
	}

	public void setSfzhm(String sfzhm) {
		this.sfzhm = sfzhm;
	}

	public String getSfzr() {
		return sfzr;
	}

	/**
	 * Stores the value as given. It neither checks for Y or N nor updates sfzrCn.
	 */
	public void setSfzr(String sfzr) {
		this.sfzr = sfzr;
	}

	public String getSfzrCn() {
		return sfzrCn;
	}

	/**
	 * Set independently of sfzr, so callers who change sfzr must update this too to keep the two
	 * in agreement.
	 */
	public void setSfzrCn(String sfzrCn) {
		this.sfzrCn = sfzrCn;
	}

	public String getSj() {
		return sj;
	}

	public void setSj(String sj) {
		this.sj = sj;
	}

	public String getSsbm() {
		return ssbm;
	}

	public void setSsbm(String ssbm) {
		this.ssbm = ssbm;
	}

	/**
	 * Returns the stored department name, which is not derived from ssbm.
	 */
	public String getSsbmmc() {
		return ssbmmc;
	}

	public void setSsbmmc(String ssbmmc) {
		this.ssbmmc = ssbmmc;
	}

	public String getThirdTeacherId() {
		return thirdTeacherId;
	}

	public void setThirdTeacherId(String thirdTeacherId) {
		this.thirdTeacherId = thirdTeacherId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserSign() {
		return userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	/**
	 * Holds the second constructor argument until setUsername replaces it.
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getWysp() {
		return wysp;
	}

	public void setWysp(String wysp) {
		this.wysp = wysp;
	}

	public String getWyyz() {
		return wyyz;
	}

	public void setWyyz(String wyyz) {
		this.wyyz = wyyz;
	}

	public String getXq() {
		return xq;
	}

	public void setXq(String xq) {
		this.xq = xq;
	}

	public String getXwsl() {
		return xwsl;
	}

	public void setXwsl(String xwsl) {
		this.xwsl = xwsl;
	}

	public String getXwslCn() {
		return xwslCn;
	}

	/**
	 * Like the other Cn setters, this leaves its base field, xwsl, unchanged.
	 */
	public void setXwslCn(String xwslCn) {
		this.xwslCn = xwslCn;
	}

	public String getYdbj() {
		return ydbj;
	}

	public void setYdbj(String ydbj) {
		this.ydbj = ydbj;
	}

	public String getYsbysj() {
		return ysbysj;
	}

	public void setYsbysj(String ysbysj) {
		this.ysbysj = ysbysj;
	}

	public String getYsbyxx() {
		return ysbyxx;
	}

	public void setYsbyxx(String ysbyxx) {
		this.ysbyxx = ysbyxx;
	}

	public String getYsxl() {
		return ysxl;
	}

	public void setYsxl(String ysxl) {
		this.ysxl = ysxl;
	}

	public String getYxz() {
		return yxz;
	}

	public void setYxz(String yxz) {
		this.yxz = yxz;
	}

	public String getYzy() {
		return yzy;
	}

	public void setYzy(String yzy) {
		this.yzy = yzy;
	}

	public String getZc() {
		return zc;
	}

	public void setZc(String zc) {
		this.zc = zc;
	}

	public String getZczt() {
		return zczt;
	}

	public void setZczt(String zczt) {
		this.zczt = zczt;
	}

	public String getZgbysj() {
		return zgbysj;
	}

	public void setZgbysj(String zgbysj) {
		this.zgbysj = zgbysj;
	}

	public String getZgbyxx() {
		return zgbyxx;
	}

	public void setZgbyxx(String zgbyxx) {
		this.zgbyxx = zgbyxx;
	}

	public String getZgqk() {
		return zgqk;
	}

	public void setZgqk(String zgqk) {
		this.zgqk = zgqk;
	}

	public String getZgxl() {
		return zgxl;
	}

	public void setZgxl(String zgxl) {
		this.zgxl = zgxl;
	}

	public String getZgxw() {
		return zgxw;
	}

	public void setZgxw(String zgxw) {
		this.zgxw = zgxw;
	}

	public String getZgxz() {
		return zgxz;
	}

	public void setZgxz(String zgxz) {
		this.zgxz = zgxz;
	}

	public String getZgzy() {
		return zgzy;
	}

	/**
	 * Writes only zgzy; yzy above is left as it was.
	 */
	public void setZgzy(String zgzy) {
		this.zgzy = zgzy;
	}

	public String getZw() {
		return zw;
	}

	public void setZw(String zw) {
		this.zw = zw;
	}

	public String getZzdh() {
		return zzdh;
	}

	public void setZzdh(String zzdh) {
		this.zzdh = zzdh;
	}

	public String getZzmm() {
		return zzmm;
	}

	/**
	 * Like the other setters, this stores the reference it is given, so a null argument clears the
	 * field.
	 */
	public void setZzmm(String zzmm) {
		this.zzmm = zzmm;
	}

}
