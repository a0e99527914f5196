/*
 * Holds one contact's roster, profile and chat-list state as a serializable bean. Several values
 * are filled lazily on read: pinyin is derived from the name when absent, the head bitmap is
 * fetched from GlobalShared.headsMap by username, and from is trimmed of its trailing "/resource"
 * part or built as username@domain. Most constructors and setName keep pinyin in step with name;
 * the constructor that takes pinyin stores it as given. setRost copies roster state from another
 * User and resets the unread count, and writeObject leaves the bitmap out of the serialized form.
 */
package com.belterix.model;

import android.graphics.Bitmap;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.util.CommonUtils;
import com.belterix.util.PinyinUtil;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

//封装用户信息类
public class User implements Serializable{
	private String name; 		//用户名称
	private RosterPacket.ItemType type;			//好友订阅类型
	private String userSign;			//签名消息
	private String groupInfo;			//备注
	private Bitmap head;		//头像
	private boolean isOnline;		//是否在线
	private Presence.Mode mode;		//在线模式,Mode是一个枚举,包含"chat", "available", "away", "xa", "dnd"
	
	private String user; 	//用户名(本机相对)
	private String username;//用户名(唯一标识)
	private String from; 		//对方地址(JID)
	private String group; 		//请求加好友所在分组
	private String resource; //设备类型
	private String theLastMsg;//最后一条消息
	private String ssbmmc;//所属部门名称
	private String theLastMsgUuid;//最后一条消息uuid
	private int msgCount; 		//未读消息数
	private String pinyin; 		//姓名拼音
	private boolean isMark; 	//mark用于标记搜索
	private boolean isCheck; 	//check用于标记选择
	private String sj;
	private String groupId;
	private String groupName;
	private String sex; //性别
	private String email; //电子邮箱
	private String csny;//出生年月 
	private String jzgno; //职工号
	private String userId;//日常的服务器用户账号
	private String schoolName; //学校名称
	private String schoolId; //学校ID
	private int theLastMsgStatus;//最后一条消息状态
	private String teacherId;//教职工id
	
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCsny() {
		return csny;
	}
	public void setCsny(String csny) {
		this.csny = csny;
	}
	public String getJzgno() {
		return jzgno;
	}
	public void setJzgno(String jzgno) {
		this.jzgno = jzgno;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	/**
	 * Exposes the ssbmmc field under the name departments; the three-argument constructor fills
	 * the same field.
	 */
	public String getDepartments() {
		return ssbmmc;
	}
	public void setDepartments(String ssbmmc) {
		this.ssbmmc = ssbmmc;
	}
	public String getTheLastMsg() {
		return theLastMsg;
	}
	public void setTheLastMsg(String theLastMsg) {
		this.theLastMsg = theLastMsg;
	}
	public int getTheLastMsgStatus() {
		return theLastMsgStatus;
	}
	public void setTheLastMsgStatus(int theLastMsgStatus) {
		this.theLastMsgStatus = theLastMsgStatus;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupInfo() {
		return groupInfo;
	}
	public void setGroupInfo(String groupInfo) {
		this.groupInfo = groupInfo;
	}
	public String getSj() {
		return sj;
	}
	public void setSj(String sj) {
		this.sj = sj;
	}
	public boolean isMark() {
		return isMark;
	}
	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	/**
	 * 获取拼音
	 */
	public String getPinyin() {
		// Null means not yet derived, as after the no-argument constructor or setPinyin(null), so
		// the first read derives pinyin from the current name and caches it for later calls.
		if (pinyin == null)
			pinyin = PinyinUtil.getPinyin(name);
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
		// Derived again on every name change so the cached pinyin never lags behind the name; a
		// later setPinyin call can still override it.
		pinyin = PinyinUtil.getPinyin(name);
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public RosterPacket.ItemType getType() {
		return type;
	}
	public void setType(RosterPacket.ItemType type) {
		this.type = type;
	}
	public String getTheLastMsgUuid() {
		return theLastMsgUuid;
	}
	public void setTheLastMsgUuid(String theLastMsgUuid) {
		this.theLastMsgUuid = theLastMsgUuid;
	}
	/**
	 * The status accessors read and write userSign, the signature text.
	 */
	public String getStatus() {
		return userSign;
	}
	public void setStatus(String status) {
		// A null reference and the literal text "null" both become "", so readers get empty text
		// for either; the constructors assign userSign directly and skip this step.
		if(status ==null){
			status="";
		}else if("null".equals(status)){
			status="";
		}
		userSign = status;
	}
	public String getFrom() {
		// Reading from can change it: text from the last "/" on is cut off when that slash is past
		// index 0, so "alice@host/Android" becomes "alice@host" and is stored back. A null value
		// is built from username and the domain and kept, so a later setUserName does not change
		// it.
		if(from != null){
			if (from.lastIndexOf("/") > 0)
				from = from.substring(0, from.lastIndexOf("/"));
		}
		else
			from = username + "@"+CommonUtils.getDomain();
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public Bitmap getHead() {
		// The shared map is consulted only while no bitmap is set, and a found bitmap is cached; a
		// username missing from the map leaves head null and is looked up again on the next call.
		if (head == null && GlobalShared.headsMap!=null
				&& GlobalShared.headsMap.get(username) != null)
			head = GlobalShared.headsMap.get(username);
		return head;
	}
	public void setHead(Bitmap head) {
		this.head = head;
	}
	// 头像不参与序列化,写出时暂时置空
	private void writeObject(ObjectOutputStream out) throws IOException {
		// head is cleared only while defaultWriteObject runs, so the bitmap is not written;
		// finally restores it even when writing throws. A deserialized copy starts with head null,
		// and getHead refills it from the shared map.
		Bitmap h = head;
		head = null;
		try {
			out.defaultWriteObject();
		} finally {
			head = h;
		}
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
	
	public boolean isOnline() {
		// Any user whose name contains "admin" reports online whatever the stored flag says; the
		// name must be non-null here.
		if(getName().contains("admin"))
			return true;
		else
			return isOnline;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public String getUserName() {
		return username;
	}
	public void setUserName(String userName) {
		this.username = userName;
	}

	public String getResource() {
		return resource;
	}
	public void setResource(String from) {
		// Keeps the text after the last "/", so "alice@host/Android" gives "Android"; with no
		// slash the resource becomes "". The argument must be non-null.
		String resource = "";
		if( from.indexOf("/")!=-1 ){
			resource = from.substring(from.lastIndexOf("/")+1,from.length());
		}
		this.resource = resource;
	}
	
	public Presence.Mode getMode() {
		return mode;
	}
	public void setMode(Presence.Mode mode) {
		this.mode = mode;
	}	
	/********************************
	 *    构造函数
	 *******************************/
	public User(String name,  String userName){
		this.name =name;
		this.username = userName;
		pinyin = PinyinUtil.getPinyin(name);

	}
	public User(String name,  String userName, String departments) {
		this.name = name;
		this.username = userName;
		this.ssbmmc = departments;
		pinyin = PinyinUtil.getPinyin(name);
	}
	
	public User(String name,  String userName, String from, String status) {
		this.name = name;
		this.username = userName;
		this.from = from;
		this.userSign = status;
		pinyin = PinyinUtil.getPinyin(name);
	}
	/**
	 * Takes pinyin as given instead of deriving it from name.
	 */
	public User(String name,  String userName, String from, String status,
			String pinyin) {
		this.name = name;
		this.username = userName;
		this.from = from;
		this.userSign = status;
		this.pinyin = pinyin;
	}
	/**
	 * @param username        用户名
	 * @param name            用户昵称
	 * @param userSign        签名信息
	 * @param userId          用户账号
	 * @param teacherId       教职工id
	 * @param groupid         分组id
	 */
	public User(String username,String name,String userSign,String userId,String teacherId,String groupid) {
		this.username = username;
		this.name = name;
		this.userSign = userSign;
		this.userId = userId;
		this.teacherId = teacherId;
		this.groupId = groupid;
		// from is set here, so getFrom returns username@domain without needing to build it.
		this.from = username + "@"+CommonUtils.getDomain();
		pinyin = PinyinUtil.getPinyin(name);
	}
	
	public User(){
		
	}
	
	/**
	 * 复制名册信息,未读消息数清零
	 * @param user 来源用户
	 */
	public void setRost(User user) {
		// Values are read through the source's getters, so its from arrives trimmed or built, its
		// pinyin filled, and its online flag already forced true for "admin" names. Fields such as
		// name, username, head and group on this object stay unchanged.
		this.user = user.getUser();
		this.type = user.getType();
		this.userSign = user.getStatus();
		this.from = user.getFrom();
		this.resource = user.getResource();
		this.mode = user.getMode();
		this.msgCount = 0;
		this.isOnline = user.isOnline();
		this.pinyin = user.getPinyin();
	}
	@Override
	public String toString() {
		// Prints the bitmap's own toString for head; profile fields such as email or schoolId are
		// left out.
		return "User [name=" + name + ", user=" + user + ", type=" + type
				+ ", status=" + userSign + ", group=" + group + ", from="
				+ from + ", head=" + head + ", msgCount=" + msgCount
				+ ", pinyin=" + pinyin + ", isMark=" + isMark + ", isCheck="
				+ isCheck + ", sj=" + sj + ", groupId=" + groupId
				+ ", groupName=" + groupName + ", groupInfo=" + groupInfo
				+ ", userId=" + userId + ", teacherid=" + teacherId
				+ "]";
	}
	
}
