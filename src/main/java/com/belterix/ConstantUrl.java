/*
 * Holds the server endpoint paths the app calls, as string constants that join a route to one of
 * three prefixes: the education service path, the separate /rs path or the cloud server path. The
 * RS, OA and server web names are aliases of the education path, so changing that one value moves
 * every endpoint built from any of them. Each prefix and route is a compile-time constant, so the
 * joined values are constant expressions that javac inlines into calling classes, and those
 * classes must be recompiled after an edit. Most values are relative paths with no scheme or host;
 * a few are complete URLs or android_asset file URLs.
 */
package com.belterix;

/**
 * Holds only static fields, read as ConstantUrl.NAME; the protected group and member routes are
 * visible only within com.belterix and to subclasses.
 */
public class ConstantUrl {
	
	/**
	 * 上线 地址不变
	 * 测试的时候换成相应的web名字
	 * @description 教务服务项目名称
	 * @common JW
	 */
	public static final String JW_CONTEXTPATH = "/lexueserver"; // 生产
	/**
	 * @description 大兴项目名称
	 * @common DAXING
	 */
	public static final String DAXING_RS_CONTEXTPATH = "/rs"; 
	/**
	 * projectName rs -->jw
	 */
	public static final String RS_CONTEXTPATH = JW_CONTEXTPATH; 
	
	/**
	 * 云端接口
	 */
	public static final String YUN_SERVER_WEBNAME = "/cloudlexueserver";
	
	
	/**
	 * @description 流程 web地址
	 */
	public static final String OA_CONTEXTPATH = JW_CONTEXTPATH;
	
	
	/**
	 * @description imserver web地址
	 */
	public static final String IM_CONTEXTPATH = "/cloudlexueserver";
	
	/**
	 * @description 乐学云 依赖server web地址服务
	 */
	public static final String SERVER_WEBNAME = JW_CONTEXTPATH;
	
	/**
	 * @description 升级地址 web
	 */
	public static final String VERSION_APK = "/download/mobileIm.apk";
	
	/**
	 * @<p>同事录接口</p>
	 */
	public static final String GETSCHOOL_MAIL_DATA = JW_CONTEXTPATH + "/department/school.do"; // 学校
	/**
	 * Uses the /desktop/friend route tree rather than /department like its neighbours, so it
	 * resolves to /lexueserver/desktop/friend/schoolAndDepartment.do.
	 */
	public static final String SCHOOL_DEPARTMENT_DATA = JW_CONTEXTPATH + "/desktop/friend/schoolAndDepartment.do";// 学校组织机构
	public static final String SEARCHCONTACTS_MAIL_DATA = JW_CONTEXTPATH + "/department/queryteacher.do";//搜索联系人小黄页（学校/组织）
	/**
	 * PAIXUN resolves to /lexueserver/department/order.do.
	 */
	public static final String PAIXUN = JW_CONTEXTPATH + "/department/order.do";// 排序
	public static final String GETDEPARTMENT_MAIL_DATA = JW_CONTEXTPATH + "/department/list.do";//部门
	
	/**
	 * @<p>友邻接口</p>
	 */
	public static final String TEACHERTREE_FRIEND_DATA = DAXING_RS_CONTEXTPATH + "/lexue/common/getGroupAndTeacherTreeToCloud.do";//获取老师列表
	/**
	 * TEACHERTREE_FRIEND_DATA and GETFRIENDINFO_FRIEND_DATA use the /rs prefix, but every route
	 * from here through DELETE_DEPARTMENT_FRIEND_DATA uses the education prefix under
	 * /desktop/friend.
	 */
	public static final String ADD_FRIEND_DATA = JW_CONTEXTPATH + "/desktop/friend/addFriendFirstStep.do";//第一步添加好友
	public static final String ACCEPT_FRIEND_DATA = JW_CONTEXTPATH + "/desktop/friend/addFriendSecondStep.do";//第二部接受好友
	public static final String REJECT_FRIEND_DATA = JW_CONTEXTPATH + "/desktop/friend/rejectFriendSecondStep.do";//第二部拒绝好友
	public static final String DELETE_OTHER_FRIEND_DATA = JW_CONTEXTPATH + "/desktop/friend/removeFriend.do";//删除好友
	public static final String MOVE_FRIEND_DATA = JW_CONTEXTPATH + "/desktop/friend/moveFriend.do";//移动好友
	public static final String ADD_FRIENDGROUP_DATA = JW_CONTEXTPATH + "/desktop/friend/addFriendGroup.do";//添加分组
	public static final String UPDATE_FRIENDGROUP_DATA = JW_CONTEXTPATH + "/desktop/friend/modifyFriendGroup.do";//修改分组
	public static final String DELETE_FRIENDGROUP_DATA = JW_CONTEXTPATH + "/desktop/friend/removeFriendGroup.do";//删除分组
	public static final String SEARCH_FRIENDS_DATA = JW_CONTEXTPATH + "/desktop/friend/searchFriend.do";//查找好友
	public static final String ADD_DEPARTMENTFRIEND_DATA = JW_CONTEXTPATH + "/desktop/friend/addDepartmentFriend.do";//添加组织机构
	public static final String DELETE_DEPARTMENT_FRIEND_DATA = JW_CONTEXTPATH + "/desktop/friend/removeDepartmentFriend.do";//删除组织机构
	/**
	 * Shares the /lexue/common folder with TEACHERTREE_FRIEND_DATA under /rs, giving
	 * /rs/lexue/common/getTeacherInfo.do; TEACHER_NODE_DATA uses the same folder under the cloud
	 * prefix instead.
	 */
	public static final String GETFRIENDINFO_FRIEND_DATA = DAXING_RS_CONTEXTPATH + "/lexue/common/getTeacherInfo.do";//获取老师的信息
	
	/**
	 * @<p>注册权限接口</p>
	 */
	
	public static final String ADD_AUTHENTIFICATION_DATA = JW_CONTEXTPATH + "/latest/addAuthentification.do";//添加授权
	/**
	 * The authorization routes share the /latest folder, so this resolves to
	 * /lexueserver/latest/removeAuthentification.do.
	 */
	public static final String REMOVE_AUTHENTIFICATION_DATA = JW_CONTEXTPATH + "/latest/removeAuthentification.do";//删除授权
	public static final String GET_AUTHENTIFICATION_DATA = JW_CONTEXTPATH + "/latest/authentification.do";//获取授权列表
	
	
	/*===获取 信任授权 应用菜单 log 其他菜单 等===*/
	public static final String WEB_LOGIN_URL = YUN_SERVER_WEBNAME + "/pad/login/security.do";
	
	/**
	 * Built on the cloud prefix, not the education one, so it resolves to
	 * /cloudlexueserver/pad/updateUserSign.do and follows YUN_SERVER_WEBNAME if that value
	 * changes.
	 */
	public static final String UPDATE_SIGN = YUN_SERVER_WEBNAME + "/pad/updateUserSign.do";
	
	/**
	 * GERENXINXI also uses the cloud prefix, giving
	 * /cloudlexueserver/desktop/common/findTeacherDetails.do.
	 */
	public static final String GERENXINXI = YUN_SERVER_WEBNAME + "/desktop/common/findTeacherDetails.do";
	
	
	/*===获取升级 版本 version 但是发现手机端是否拥有 正式或体验用户===*/
	public static final String UPGRADE_LEXUE_VERSION = "http://upgrade.vendor.example/checkVersion";
	
	
	/**
	 * Unlike UPGRADE_LEXUE_VERSION, which is a complete URL with its own host, this is a relative
	 * cloud path: /cloudlexueserver/ios/android/version.do.
	 */
	public static final String COMMON_LEXUE_VERSION = YUN_SERVER_WEBNAME + "/ios/android/version.do"; // 根据手机端区分是用户
	
	// 获取App拥有情况 Check
	public static final String APP_CHECK_AVAILABLE = YUN_SERVER_WEBNAME + "/cloud/getAppHaveBuy.do";
	
	/**
	 * <p>服务器时间</p>
	 */
	public static final String SERVERTIME = YUN_SERVER_WEBNAME + "/authentication/getSystemTime.do";
	
	/**
	 * <p>本地资源根路径</p>
	 */
	private static final String ASSET_ADDRESS = "file:///android_asset/";
	
	/**
	 * <p>接口 定义 邮件</p>
	 */
	public static final String DELETE_MAIL = JW_CONTEXTPATH + "/mail/delete.do";//删除邮件
	public static final String LABEL_STAR_MAIL = JW_CONTEXTPATH + "/mail/star.do";//星标
	public static final String REQUEST_MAIL_PATH = JW_CONTEXTPATH + "/mail/replyTemplate.do";//返回请求邮件
	public static final String HUIFU_PATH = JW_CONTEXTPATH + "/mail/move2otherFolder.do";//回复
	public static final String MAIL_UNREAD_NUM = JW_CONTEXTPATH + "/mail/statAllEmails.do";//查找未读
	public static final String TRANSMIT_MAIL = JW_CONTEXTPATH + "/mail/loadMail4Forward.do";//转发
	/**
	 * The routes from here through MAIL_AILL_ALLNUM sit under /mobile/mail, while the other mail
	 * routes use /mail directly; both groups share the education prefix.
	 */
	public static final String READMAIL = JW_CONTEXTPATH + "/mobile/mail/readMail.do";
	public static final String DELDTE = JW_CONTEXTPATH + "/mobile/mail/deleteMail.do";
	public static final String CHAOGAO = JW_CONTEXTPATH + "/mobile/mail/getMailListDraft.do";///草稿箱
	public static final String FAXINXIANG = JW_CONTEXTPATH + "/mobile/mail/getMailListSend.do";//发送箱
	public static final String SHOUXINXIANG = JW_CONTEXTPATH + "/mobile/mail/getMailListReceive.do";//收信箱
	public static final String MAIL_URL_SEND = JW_CONTEXTPATH + "/mobile/mail/sendMail.do";//发送邮件
	public static final String MAIL_URL_SAVE = JW_CONTEXTPATH + "/mobile/mail/modifyMail.do";//保存邮件
	/**
	 * MAIL_ALL_NUM and MAIL_AILL_ALLNUM are distinct routes, getMailListCountALL.do and
	 * NotReadInfoAndMailNum.do, so callers pick between them by name.
	 */
	public static final String MAIL_ALL_NUM = JW_CONTEXTPATH + "/mobile/mail/getMailListCountALL.do";//四大箱子邮件个数 以前的接口
	public static final String MAIL_AILL_ALLNUM = JW_CONTEXTPATH + "/mobile/mail/NotReadInfoAndMailNum.do";//新的接口
	/**
	 * SENDMAIL_PATH and MAIL_URL_SEND differ only by the /mobile segment:
	 * /lexueserver/mail/sendMail.do against /lexueserver/mobile/mail/sendMail.do.
	 */
	public static final String SENDMAIL_PATH = JW_CONTEXTPATH + "/mail/sendMail.do";//发送邮件
	/**
	 * READED_MAIL and MAIL_HASREAD hold the same string, /lexueserver/mail/updateMailReadInfo.do,
	 * so either name reaches the same route.
	 */
	public static final String READED_MAIL = JW_CONTEXTPATH + "/mail/updateMailReadInfo.do";//邮件已读
	/**
	 * The mailbox list routes follow one pattern, /mail/<box>/queryMailList.do, with inbox, star,
	 * draftbox, sendbox, garbage and groupbox as the box segment.
	 */
	public static final String MAIL_INBOX = JW_CONTEXTPATH + "/mail/inbox/queryMailList.do";//收件箱
	public static final String MAIL_STARBOX = JW_CONTEXTPATH + "/mail/star/queryMailList.do";//星标箱
	public static final String MAIL_DRAFTBOX = JW_CONTEXTPATH + "/mail/draftbox/queryMailList.do";//草稿箱
	public static final String MAIL_ONEMAIL_MESSAGE = JW_CONTEXTPATH + "/mail/view.do";//查看指定邮件信息
	public static final String MAIL_SENDBOX = JW_CONTEXTPATH + "/mail/sendbox/queryMailList.do";//发送箱
	public static final String MAIL_GARAGE = JW_CONTEXTPATH + "/mail/garbage/queryMailList.do";//垃圾箱
	public static final String MAIL_GROUPBOX = JW_CONTEXTPATH + "/mail/groupbox/queryMailList.do";//邮件组箱
	public static final String MAIL_HASREAD = JW_CONTEXTPATH + "/mail/updateMailReadInfo.do";//已读
	/**
	 * REMOVE_MAIL (/mail/updateMail2Delete.do), DELETE_MAIL (/mail/delete.do) and DELDTE
	 * (/mobile/mail/deleteMail.do) are three separate routes.
	 */
	public static final String REMOVE_MAIL = JW_CONTEXTPATH + "/mail/updateMail2Delete.do";//删除
	
	/**
	 * <p>获取用户列表</p>
	 */	
	public static final String GETUSER_PATH = RS_CONTEXTPATH + "/common/getGroupAndTeacher.do";
	
	/**
	 * <p>文件下载</p>
	 */
	public static final String DOWNLOAD_PATH = RS_CONTEXTPATH + "/ios/common/downloadFile.do";
	
	
	/**
	 * 
	 * @Description 获取云端分组 查询 增加 修改 删除
	 */
	public static String FINDGROUPURL = YUN_SERVER_WEBNAME + "/desktop/group/find.do"; // get=查询
	/**
	 * FINDGROUPURL above is not final, so it is not a constant expression: callers read its
	 * current value at runtime and code with access can reassign it, while this and the other
	 * final routes are fixed and inlined.
	 */
	protected static final String CREATEGROUPURL = YUN_SERVER_WEBNAME + "/desktop/group/create.do"; // post=创建 
	protected static final String MODIFYGROUPURL = YUN_SERVER_WEBNAME + "/desktop/group/modify.do"; // get=修改+加成员
	/**
	 * GETONENEW_GROUP resolves to /cloudlexueserver/desktop/group/findbyid.do.
	 */
	public static final String GETONENEW_GROUP = YUN_SERVER_WEBNAME + "/desktop/group/findbyid.do"; // get=按id查询
	
	/**
	 * Member changes use the /desktop/members folder, while FINDGROUPMEMBERURL lists members under
	 * /desktop/group; all use the cloud prefix.
	 */
	public static final String FINDMASTER = YUN_SERVER_WEBNAME + "/desktop/members/findMaster.do"; // 查询群主 
	protected static final String ADDMEMBER = YUN_SERVER_WEBNAME + "/desktop/members/add.do"; // 加成员 
	public static final String DELETEMEMBER = YUN_SERVER_WEBNAME + "/desktop/members/delete.do"; // 删除成员 
	public static final String FINDGROUPMEMBERURL = YUN_SERVER_WEBNAME + "/desktop/group/members.do"; // get=查询
	/**
	 * DELGROUPURL resolves to /cloudlexueserver/desktop/group/delete.do.
	 */
	public static final String DELGROUPURL = YUN_SERVER_WEBNAME + "/desktop/group/delete.do"; // get=删除启用 
	
	
	/**
	 * 我的文档 网络 个人mydoc
	 */
	public static final String MY_DOCUMENT_RECEIVE = JW_CONTEXTPATH + "/mobile/disk/queryRcvdFileListing.do"; // 我收到的 接口
	/**
	 * Personal file routes sit under /resource/personal/client, while the received-file listing
	 * uses /mobile/disk and the detail and delete routes use /desktop; all use the education
	 * prefix.
	 */
	public static final String MY_DOCUMENT_NETWORK = JW_CONTEXTPATH + "/resource/personal/client/getFileAndFolderByFolderId.do"; // 获得个人文件 ids METHOD POST
	public static final String MY_DOCUMENT_RECEIVE_SAVE = JW_CONTEXTPATH + "/resource/personal/client/shift.do"; // 收到的文件 保存到自己 或者作为分享到班
	public static final String MY_DOCUMENT_RECEIVE_SHARE = JW_CONTEXTPATH + "/resource/personal/client/docShareTo.do"; // 文件恩德转发
	public static final String MY_DOCUMENT_RECEIVE_DETAIL = JW_CONTEXTPATH + "/desktop/resource/getDesktopShareDetail.do"; // 获取转发详情
	/**
	 * MY_DOCUMENT_DOWNLOAD_URL resolves to /lexueserver/resource/file/download.do, separate from
	 * DOWNLOAD_PATH, which is built on RS_CONTEXTPATH.
	 */
	public static final String MY_DOCUMENT_DOWNLOAD_URL = JW_CONTEXTPATH + "/resource/file/download.do"; // 下载的链接地址
	public static final String MY_DOCUMENT_RECEIVE_DEL = JW_CONTEXTPATH + "/desktop/disk/removeUserShareFiles.do"; // 删除
	
	
	/**
	 * 获取首页 老师分组树
	 */
	public static final String TEACHER_NODE_DATA = YUN_SERVER_WEBNAME + "/lexue/common/getGroupAndTeacherTree.do";
	
	
	/**
	 *传递截屏
	 */
	public static final String CAPTURE_SUBMIT = JW_CONTEXTPATH + "/zc/queryAssetInfo.do";
	
	/**
	 * 截屏详情
	 */
	public static final String REPAIR_ADDRESS = "file:///android_asset/repair/index.html";
	
	/**
	 * 请假申请
	 */
	public static final String LEAVE_ADDRESS = "file:///android_asset/leave4pad/index.html";
	public static final String APPLY_ADDRESS = "file:///android_asset/classApply4phone/index.html";
	
	
	/** 公告--接口地址 */
	public static final String NOTICE_NUM = JW_CONTEXTPATH + "/mobile/loadschoolinfo.do";
	/**
	 * The notice routes mix two folders: the loadschoolinfo, loadNoticeInfo and
	 * loadschoolinfocolumn routes sit directly under /mobile, the rest under /mobile/infomation.
	 */
	public static final String NOTICE_SURPORTCOMMENT = JW_CONTEXTPATH + "/mobile/infomation/supportComment.do";
	public static final String NOTICE_SENDCOMMENT = JW_CONTEXTPATH + "/mobile/infomation/addComment.do";
	public static final String NOTICE_COMMENT = JW_CONTEXTPATH + "/mobile/infomation/comments.do";
	public static final String NOTICE_READNOTICE = JW_CONTEXTPATH + "/mobile/loadNoticeInfo.do";
	public static final String NOTICE_DETAIL = JW_CONTEXTPATH + "/mobile/infomation/infomation.do";
	public static final String NOTICE_CLASSIFED = JW_CONTEXTPATH + "/mobile/loadschoolinfocolumn.do";
	public static final String NOTICE_FIRSRCLASSIFY = JW_CONTEXTPATH + "/mobile/infomation/sorts.do";
	public static final String NOTICE_SECONDCLASSIFY = JW_CONTEXTPATH + "/mobile/infomation/columnTree.do";
	public static final String NOTICE_RECENTNOTICE = JW_CONTEXTPATH + "/mobile/infomation/news.do";
	public static final String NOTICE_STATISTICS = JW_CONTEXTPATH + "/mobile/infomation/readStatus.do";
	/**
	 * Although grouped with the notices, this route sits under /mobile/mail:
	 * /lexueserver/mobile/mail/readInfomation.do.
	 */
	public static final String NOTICE_READINFOMATION = JW_CONTEXTPATH + "/mobile/mail/readInfomation.do";
	
	
	/** 斯凯网盘--接口地址 */
	public static final String SKYDRIVE_DOCUMENT_URL = JW_CONTEXTPATH + "/mobile/dcresource/getFiles/document.do";
	/**
	 * The document and favorites listings differ only in the last segment under
	 * /mobile/dcresource/getFiles.
	 */
	public static final String SKYDRIVE_FAVORITES_URL = JW_CONTEXTPATH + "/mobile/dcresource/getFiles/favorites.do";
	/**
	 * The two download routes differ by folder: documents use /mobile/download.do and favorites
	 * use /mobile/resource/download.do.
	 */
	public static final String SKYDRIVE_DOWN_DOCUMENT_URL = JW_CONTEXTPATH + "/mobile/download.do";
	public static final String SKYDRIVE_DOWN_FAVORITES_URL = JW_CONTEXTPATH + "/mobile/resource/download.do";
	 
	
}
