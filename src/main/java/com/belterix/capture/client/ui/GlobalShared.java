/*
 * Keeps the signed-in user's contact data in static fields for the whole app and sets up the app's
 * process-wide services when the application is created. The contact data starts as one
 * GroupAndTeacherTree, parsed from JSON that is either read from a per-account file in app-private
 * storage or fetched by a Volley POST. setTeacherlist, setTeacherTreeNodeDTOlist, setPersonalMap
 * and setFiendsTreeNodeDTOlist then spread that tree into lookup maps and lists, in that order,
 * because the friend step reuses users already placed in allUserMap. The synchronized getters
 * reload from the cache file when their collection is empty, unless clearData has set isExit.
 * Cookie, user-agent and server-time helpers build request data from shared preferences and the
 * stored clock offset.
 */
package com.belterix.capture.client.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysano.foxutils.tool.CacheUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.CommonTabActivity;
import com.belterix.Constant;
import com.belterix.friend.bin.FriendGroup;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.mobilecalendar.biz.OperateDate;
import com.belterix.model.GroupAndTeacherTree;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.service.ConnectingService;
import com.belterix.util.CollectionUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.CrashHandler;
import com.belterix.util.DataBaseManager;
import com.belterix.util.DateUtil;
import com.belterix.util.FileUtils;
import com.belterix.util.LogManager;
import com.belterix.util.SecurityUtils;
import com.belterix.util.SmackRosterListener;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.util.images.LoadBitMapImage;
import com.belterix.volley.StringPostRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.jivesoftware.smack.Roster;

@SuppressWarnings("deprecation")
public class GlobalShared extends Application {
	
	/**
	 * Set in onCreate and returned by getInstance; getAppContext and getUserAgent depend on it.
	 */
	private static GlobalShared globalShared;
	
	private static Context context;//应用上下文
	/**
	 * Users keyed by teacher id, filled by setPersonalMap.
	 */
	private static Map<String, User> personMapbyId = new HashMap<String, User>();
	/**
	 * Users keyed by user id, filled by setPersonalMap.
	 */
	private static Map<String, User>  personMapbyUserId = new HashMap<String, User>();
	/**
	 * Maps a username to every organisation tree node carrying it, keyed by node id, so a user
	 * listed under two departments keeps both nodes.
	 */
	private static HashMap<String, HashMap<String, TeacherTreeNodeDTO>> filterUserMap = new HashMap<String, HashMap<String, TeacherTreeNodeDTO>>();
	//分组人员列表分组结果集
	private static HashMap<String, LinkedList<User>> userMap = new HashMap<String, LinkedList<User>>();
	//全部分组名称
	private static ArrayList<String> groupList = new ArrayList<String>();
	//完整的用户资料，用户名为key
	private static HashMap<String, User> allUserMap = new HashMap<String, User>();
	public static List<User> recentArray = new ArrayList<User>();
	//指定好友定位成员列表
    private static LinkedList<TeacherTreeNodeDTO> fiendTreeNodeDTOlist;
    //分组构造列表
    private static LinkedList<TeacherTreeNodeDTO> teacherTreeNodeDTOlist;
	//全局变量 表示是否是exit出登录的
	public static boolean isExit=false;
	//全局变量 表示是否已注销
	public static boolean isUnregister=false;
	/**
	 * Last parsed contact tree, null until the cache file or a network response has been parsed;
	 * every list and map below is derived from it.
	 */
	private static GroupAndTeacherTree groupAndTeacherTree=null;
    /**
     * Replaces the friend tree and rebuilds the friend maps from it. allfriendMap is cleared first
     * because setFriendMap keeps the first entry per username and would otherwise keep stale
     * users. Relies on the static context set in onCreate.
     */
    public static void setFiendsTreeNodeDTOlist(LinkedList<TeacherTreeNodeDTO> list){
    	if(list!=null){
    		fiendTreeNodeDTOlist=list;
    		allfriendMap.clear();
    		friendGroupMap.clear();
    		setFriendMap(getFriendTreeNodeDTOlist(context));
    	}else{
    		teacherTreeNodeDTOlist=new LinkedList<TeacherTreeNodeDTO>();
    	}
    }
   //同事列表
	private static List<User> teacherlist;
	//组织通讯录列表
	public static List<User> groupUserlist= new ArrayList<User>();
	//我的好友 分组节点集合
	private static HashMap<String, TeacherTreeNodeDTO> friendTeacherNodeMap =new HashMap<String,TeacherTreeNodeDTO>();
	//我的好友 用户信息集合
	private static HashMap<String, User> allfriendMap =new HashMap<String, User>();
	//我的好友 在线状态集合
	private static HashMap<String, Boolean> onlinefriendMap =new HashMap<String, Boolean>();
	//我的好友 分组 集合
	private static HashMap<String, FriendGroup> friendGroupMap =new HashMap<String, FriendGroup>();
	/**
	 * Walks the friend tree depth first. Type-0 nodes become friend users and type-1 nodes become
	 * friend groups; any other node with children is only descended into.
	 */
	private static void setFriendMap(LinkedList<TeacherTreeNodeDTO> linkedList) {
		for(TeacherTreeNodeDTO teachernode:linkedList){
			if(teachernode.getType()==0){//非树枝节点
				//好友数据
				if(!allfriendMap.containsKey(teachernode.getUsername())&&allUserMap.containsKey(teachernode.getUsername()) ){
					// Reuses the full User from allUserMap, so overwriting its group id and name
					// here also changes the entry seen through allUserMap.
					User user=allUserMap.get(teachernode.getUsername());
					user.setGroupId(teachernode.getFatherId());
					user.setName(teachernode.getText());
					// The online flag is copied only when onlinefriendMap already holds a non-null
					// value for this username; otherwise the User keeps its own flag.
					if(onlinefriendMap.containsKey(teachernode.getUsername())&&onlinefriendMap.get(teachernode.getUsername())!=null){
						user.setOnline(onlinefriendMap.get(teachernode.getUsername()));
					}
					allfriendMap.put(teachernode.getUsername(), user);
				}else{
					// A friend absent from the organisation list is built from the node's own
					// fields, with the node id passed as the teacher id.
					if(!allfriendMap.containsKey(teachernode.getUsername())&&!allUserMap.containsKey(teachernode.getUsername())){
						//不在全部用户中时 用节点数据构造用户
						User user=StructureUser( teachernode.getText(), teachernode.getUsername(), teachernode.getUserId(),teachernode.getUserSign(), teachernode.getId(),
								teachernode.getFatherId());
						if(onlinefriendMap.containsKey(teachernode.getUsername())&&onlinefriendMap.get(teachernode.getUsername())!=null){
							user.setOnline(onlinefriendMap.get(teachernode.getUsername()));
						}
						allfriendMap.put(teachernode.getUsername(), user);
					}
				}
			}else{
				if(!teachernode.isLeaf()&&teachernode.getChildren()!=null&&teachernode.getChildren().size()>0){
					setFriendMap(teachernode.getChildren());
				}
			}
			// Not an else branch: a type-1 node is both descended into above and registered here,
			// and the first node seen for a given id is kept.
			if(teachernode.getType()==1){	
				//分组数据				
				if(!friendGroupMap.containsKey(teachernode.getId())){
					friendGroupMap.put(teachernode.getId(), new FriendGroup(teachernode.getId(), teachernode.getText()));
				}
				if(!friendTeacherNodeMap.containsKey(teachernode.getId())){
					friendTeacherNodeMap.put(teachernode.getId(), teachernode);
				}
			
			}
		}
		
	}

	/**
	 * Indexes teacherlist by user id and by teacher id, skipping null users and names that are
	 * null or the literal "null". Existing keys are never overwritten, so the maps must be cleared
	 * before a rebuild, as refreshNativeTeacherData does.
	 */
	public static void setPersonalMap() {
		if(teacherlist!=null){
			for(User teacher:teacherlist){
				if(teacher!=null&&!"null".equals(teacher.getName())&&teacher.getName()!=null){
					//以用户id为key
					if(!"null".equals(teacher.getUserId())&&teacher.getUserId()!=null&&!personMapbyUserId.containsKey(teacher.getUserId())){
						personMapbyUserId.put(teacher.getUserId(), teacher);
					}
					if(!"null".equals(teacher.getTeacherId())&&teacher.getTeacherId()!=null&&!personMapbyId.containsKey(teacher.getTeacherId())){
						personMapbyId.put(teacher.getTeacherId(), teacher);
					}
				
			    }
			}
		}
	}
	/**
	 * Returns the tree held in memory without loading anything; the context parameter is not used.
	 */
	public synchronized static GroupAndTeacherTree getGroupAndTeacherTree(Context context){
	    return groupAndTeacherTree;
    	}
    
    public  List<String> treeNameList;
    public  Bitmap bitmap;
    public String displayContents;
    public static Set<LoadBitMapImage> taskCollection;
    public static Bitmap myIcon=null;
    public static long tiemcut=0;//流服务器与本地时间的差值
    public static SmackRosterListener smackRosterListener;
    public static Roster roster;
    private static String userAgent;
    /**
     * Head-image cache shared by the icon loader; it is created in onCreate, so any use before
     * then meets null.
     */
    public  static LruCache<String, Bitmap> headsMap;
    public static Map<String, String> cookieMap;//用于请求header存储cookie数据
    public static String cookieStr;//用于请求header存储cookie数据
	@Override
	public void onCreate() {
		// globalShared and context are assigned before anything else because the static helpers
		// called further down read them.
		super.onCreate();
		globalShared=this;
		context = getApplicationContext();
			
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)  getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		width=screenWidth;
		height=screenHeight;
		// Runs once per process start, before the connection service is started at the end of this
		// method.
		DataBaseManager.getInstance(context).UpdateMsgSendFail();
		CrashHandler.getInstance().start();
		taskCollection=new HashSet<LoadBitMapImage>();
		// The cache budget is one eighth of the heap limit in bytes, and sizeOf also counts bytes.
		// For example, a 64 MiB limit (67108864) gives 8388608 bytes, and a 100x100 ARGB_8888
		// bitmap (400 row bytes) counts as 40000.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();  
        int cacheSize = maxMemory / 8;  
        headsMap=new LruCache<String, Bitmap>(cacheSize){  
            @Override  
            protected int sizeOf(String key, Bitmap bitmap) {  
                return bitmap.getRowBytes() * bitmap.getHeight();  
            }
			  
        };  
		// Started last, after the cache, crash handler and task set exist.
		this.startService(new Intent(this, ConnectingService.class));
	}
	/**
	 * Screen size in pixels, recorded once in onCreate.
	 */
	public static int width;
	public static 	 int height;
	//获得应用全局对象
	  public static GlobalShared getInstance() {  
           return globalShared;  
       } 
	/**
	 * Falls back to the application instance when the static context has not been set yet, which
	 * needs onCreate to have run.
	 */
	public static Context getAppContext() {
		if(context == null) {
			context = getInstance().getApplicationContext();
		}
		return context;
	}
	 private static User StructureUser(String realName,String userName,String userId,String userSign,String TeacherId, String groupid){
		User user = new User(userName, realName, userSign, userId, TeacherId, groupid);
		return user;
	}
	/**
	 * 重置数据
	 * @param context
	 */
	private static void resetUsrData(Context context){
		// Once clearData has set isExit, this does nothing, so the lazy getters below return empty
		// data instead of reloading after logout.
		if(!isExit){
			try {
				getTeacherNodeDataByCache(context);
			} catch (IOException e) {
				Log.e("error", "from data error !!");
				e.printStackTrace();
			}
		}
	}
	/**
	 * 同事通讯录通过读取cache里的数据来实现
	 * 
	 * @throws IOException
	 */
	private static synchronized void getTeacherNodeDataByCache(Context context) throws IOException {
		LogManager.d("GlobalShared", "getTeacherNodeData()");

		// Loading again re-enables the lazy reloads that clearData disabled.
		isExit = false;
		String returnStr = "";
		String accountId = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
		String filepath = accountId + "@" + CommonUtils.getDomain()+".txt";
		LogManager.e("GlobalShared", "ByCache filepath() :" + filepath);
		if(groupAndTeacherTree ==null&&!"".equals(accountId)){
		try {
			FileInputStream fis = context.openFileInput(filepath);
		    // available() is used as the file length, and the whole file is read with a single
		    // read call.
		    int lenth = fis.available();
		    byte[] buffer = new byte[lenth];
		    fis.read(buffer);
		    returnStr =EncodingUtils.getString(buffer, "UTF-8");
		     LogManager.e("GlobalShared", "data from data/data");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (returnStr != null && !"".equals(returnStr) && !"sessionTimeout".equals(returnStr)) {
			Gson gson = new Gson();
			try {
				groupAndTeacherTree = gson.fromJson(returnStr, GroupAndTeacherTree.class);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
		} 
		//加载头像
		InitMyIcon(context);
		}
		
		if (groupAndTeacherTree != null) {
			//组织通讯录
			setTeacherlist(groupAndTeacherTree.getTeacherList(), context);
			setTeacherTreeNodeDTOlist(groupAndTeacherTree.getTreeList(),
					context);
			setPersonalMap();
			setFiendsTreeNodeDTOlist(groupAndTeacherTree.getFriend());
		}
		
	}
	
	 
	/**
	 * 获取通讯录数据，并缓存到data\data目录中
	 * @param context
	 * @param handler
	 */
	public static void refreshNativeTeacherData(final Context context,final Handler handler){
		// Always fetches the tree from the server and replaces the one in memory when the response
		// parses to a non-null tree. The cache file is rewritten only when it already exists and
		// deleting it succeeds. The handler gets -7 on the failure paths and 201 after data is
		// applied, so a "sessionTimeout" reply can give -7 followed by 201 when an older tree is
		// still held.
		final String url = CommonUtils.getInstance(context).getServerURl()
				+ "/cloudlexueserver/lexue/common/getGroupAndTeacherTree.do";
				 VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, null, new Response.Listener<String>(){

					@Override
					public void onResponse(String response) {
						try {
							if(!"".equals(response)&&!"sessionTimeout".equals(response)){
								Gson gson = new Gson();
								GroupAndTeacherTree returndto = null;
								 try {
									 returndto = gson.fromJson(response, GroupAndTeacherTree.class);
									 if(returndto!=null){
										 groupAndTeacherTree=returndto;
										String accountId = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
										String filepath=accountId+"@"+CommonUtils.getDomain()+".txt";
										if(CacheUtils.newInstance(context, 0).isExistDataCache(filepath)){
											if(context.deleteFile(filepath)){
											FileOutputStream out = context.openFileOutput(filepath,Context.MODE_PRIVATE);
												  // Line breaks are written as CRLF; the cache reader
												  // decodes the bytes back as UTF-8 before parsing.
												  byte[] mes = response.replaceAll("\n","\r\n").getBytes();
												  out.write(mes);
												  out.close();
												  LogManager.e("GlobalShared", "data from data/net");
											}
										}
									 }
								 } catch (JsonSyntaxException e) {
									
									e.printStackTrace();
									handler.sendEmptyMessage(-7);
								} 
							}else{
								handler.sendEmptyMessage(-7);
							}
							// The setters only add or merge entries, so each target is cleared
							// just before it is refilled; otherwise users missing from the new
							// tree would remain. The friend maps are not rebuilt on this path.
							if (groupAndTeacherTree != null) {
								CollectionUtil.clear(teacherlist);
								CollectionUtil.clear(allUserMap);
								//组织通讯录
								setTeacherlist(
										groupAndTeacherTree.getTeacherList(), context);
								CollectionUtil.clear(teacherTreeNodeDTOlist);
								CollectionUtil.clear(filterUserMap);
								setTeacherTreeNodeDTOlist(
										groupAndTeacherTree.getTreeList(), context);
								CollectionUtil.clear(personMapbyId);
								CollectionUtil.clear(personMapbyUserId);
								setPersonalMap();
							}
							handler.sendEmptyMessage(201);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-7);
						}
						
					}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							handler.sendEmptyMessage(-7);
						}
					}),CommonTabActivity.class.getName(),20000);
	}

	
	/**
	 * 同事通讯录
	 */
	public static void getTeacherNodeDataByNet(final Context context,final Handler handler) {
		// Uses the network only when no cache file exists for this account; otherwise it loads
		// from the file and sends 201 straight away. The response is parsed only if no tree
		// arrived in the meantime, and a parsed tree is written to the cache file before the maps
		// are filled in the same order as the cache path.
		isExit = false;
		String accountId = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
		final String filepath = accountId + "@" + CommonUtils.getDomain()+".txt";
		Log.i("xiaole","contaim filepath:"+filepath);
		final String url = CommonUtils.getInstance(context).getServerURl()
				+ "/cloudlexueserver/lexue/common/getGroupAndTeacherTree.do";
		
		LogManager.e("GlobalShared", "ByNet filepath() :" + filepath);
		if(!CacheUtils.newInstance(context, 0).isExistDataCache(filepath)){
				 VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, null, new Response.Listener<String>(){

					@Override
					public void onResponse(String response) {
						try {
							if (groupAndTeacherTree ==null){
							if(!"".equals(response)&&!"sessionTimeout".equals(response)){
								Gson gson = new Gson();
								 
								 try {
									 groupAndTeacherTree = gson.fromJson(response, GroupAndTeacherTree.class);
									 if(groupAndTeacherTree!=null){
									 FileOutputStream out = context.openFileOutput(filepath,Context.MODE_PRIVATE);
									  byte[] mes = response.replaceAll("\n","\r\n").getBytes();
									  out.write(mes);
									  out.close();
									  LogManager.e("GlobalShared", "data from data/net");
									 }
								} catch (JsonSyntaxException e) {
									
									e.printStackTrace();
									handler.sendEmptyMessage(-7);
								} }else{
								handler.sendEmptyMessage(-7);
							}}
							//加载头像
							InitMyIcon(context);
							if (groupAndTeacherTree != null) {
								//组织通讯录
								setTeacherlist(
										groupAndTeacherTree.getTeacherList(), context);
								setTeacherTreeNodeDTOlist(
										groupAndTeacherTree.getTreeList(), context);
								setPersonalMap();
								setFiendsTreeNodeDTOlist(groupAndTeacherTree.getFriend());
							}
							handler.sendEmptyMessage(201);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-7);
						}
						
					}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							handler.sendEmptyMessage(-7);
						}
					}),CommonTabActivity.class.getName(),20000);
			
		}else{
			try {
				getTeacherNodeDataByCache(context);
				handler.sendEmptyMessage(201);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Reloads the user's head icon only when the local icon file exists and was last modified more
	 * than two days ago. For example, a file changed three days ago is before the "now minus two
	 * days" cutoff and is reloaded, while one from yesterday is not. A loaded bitmap becomes
	 * myIcon and is also stored in headsMap under the username.
	 */
	public static void InitMyIcon(Context context) {
		String username=CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
		String domian = CommonUtils.getDomain();
		FileUtils fu = new FileUtils();
		String filepath = Constant.SdCardConstant.STORAGE_HEADICON_DIR
		+ File.separator;
		String fileName = "icon"+CommonUtils.getInstance(context).getShareUtils().getString("accountId", "")+".m";
		File file=new File(fu.getSDCardRoot()+filepath+File.separator+fileName);
		if(file.exists()){
		Calendar date =Calendar.getInstance();
		date.setTimeInMillis(file.lastModified());
		Calendar current = Calendar.getInstance();
		current.add(Calendar.DATE, -2);
		if(date.before(current)){
		LoadBitMapImage loadBitmapImage = new LoadBitMapImage(new LoadBitMapImage.LoadImageCallback() {

			@Override
			public void onImageLoaded(Bitmap param, Context context,
					String useName, ImageView container) {
				if(param!=null){
					GlobalShared.myIcon=param;
					headsMap.put(useName, param);
				}
			
			}

			@Override
			public void beforeImageLoaded() {
				
			}
		}, context, username, null);
		try {
			// The loader receives the account id and domain as its two arguments; a failure to
			// start the task is only logged.
			loadBitmapImage.execute(new String[]{username,domian});
		} catch (Exception e) {
			LogManager.e("error", "AsyncTask error! ");
		}
		}
		
		}
		
		
	}

	
	/**
	 * 设置同事通讯录人员
	 */
	public static  void setTeacherlist(List<User> teachers,Context context) {
		// Locks on GetPersonalInfo.class, not on GlobalShared.class, so it does not exclude the
		// synchronized static getters in this class.
		synchronized (GetPersonalInfo.class) {
		if (teachers != null) {
			teacherlist = teachers;
			// Users are keyed by username. When a username repeats, its department string is
			// merged: for example, "A" followed by "B" becomes "A,B,", and a later "A" is found by
			// the split and not added again.
			for (User info : teacherlist) {
				String key = info.getUserName();
				if(!allUserMap.containsKey(key)){
					allUserMap.put(key, info);
				}
				else{//位同一帐号兼职多部门做的修改
					if(allUserMap.get(key).getDepartments()!=null&&info.getDepartments()!=null){
						String [] arrays= allUserMap.get(key).getDepartments().split(",");
						if(arrays!=null&&arrays.length>0){
							// This local flag shadows the static isExit and only records whether
							// the department is already listed.
							boolean isExit=false;
							for(String array:arrays ){
								if( info.getDepartments()!=null&&array!=null&&info.getDepartments().equals(array)){
									isExit=true;
									break;
								}
							}
							if(!isExit){
								allUserMap.get(key).setDepartments(allUserMap.get(key).getDepartments()+","+info.getDepartments()+",");
							  }
							}
						
					}
					
				}
			}
			// The "admin" and "addfriend" entries are added only when absent, so entries from the
			// server list are kept.
			if(!allUserMap.containsKey("admin")){
				allUserMap.put("admin", new User("admin", "admin", "admin", ""));
			}
			if(!allUserMap.containsKey("addfriend")){
				allUserMap.put("addfriend", new User("addfriend", "addfriend", "addfriend", ""));
			}
		} else {
			teachers = new ArrayList<User>();
		}}
	}
	
	/**
	 * Appends the domain to a bare name, for example "li" becomes "li@" followed by the domain;
	 * the context parameter is not used.
	 */
	public static String initFrom(String from,Context context) {
		String domian = CommonUtils.getDomain();
		return from + "@" + domian;
	}
	
	 
     public  static String getServerTime(){
			// Adds the stored server-minus-local offset in milliseconds; with tiemcut at 1500, a
			// local time of 12:00:00.000 gives 12:00:01.500.
			Date  nowdate = new Date(new Date().getTime() + tiemcut);
			String strDate=DateUtil.dateToStr(nowdate, "yyyy-MM-dd HH:mm:ss.SSS");
			return strDate;
		}
    /**
     * Same offset rule as above, formatted with the given pattern.
     */
    public  static String getServerTime(String fromat){
		Date  nowdate = new Date(new Date().getTime() + tiemcut);
		String strDate=DateUtil.dateToStr(nowdate, fromat);
		return strDate;
	}
	/**
	 * Indexes this node and then its children recursively. Nodes with a null or blank username are
	 * not indexed, but their children are still visited. For example, user "li" under nodes d1 and
	 * d2 gives {"li": {d1: node1, d2: node2}}.
	 */
	private static void initFilterUserMap(TeacherTreeNodeDTO dto) {
		
		String key = dto.getUsername();
			if(key!=null&&!key.trim().equals("")){
			// A username seen before adds to its existing inner map; an absent or empty one gets a
			// fresh map.
			if(filterUserMap.containsKey(key) && filterUserMap.get(key).size()>0){
				filterUserMap.get(key).put(dto.getId(), dto);
			} else {
				HashMap<String, TeacherTreeNodeDTO> map = new HashMap<String, TeacherTreeNodeDTO>();
				map.put(dto.getId(), dto);
				filterUserMap.put(key, map);
			}
			}
		List<TeacherTreeNodeDTO> children = dto.getChildren();
		if(children!=null&&children.size()>0){
			for(TeacherTreeNodeDTO nodeDto : children) {
				initFilterUserMap(nodeDto);
			}
		}
	}

	/**
	 * 组织通讯录列表数据
	 * @param teacherTreeNodelist
	 */
	public static void setTeacherTreeNodeDTOlist(
			LinkedList<TeacherTreeNodeDTO> teacherTreeNodelist,Context context) {
		// Stores the organisation tree and indexes every root into filterUserMap. It does not
		// clear that map first, so a refresh must clear it beforehand.
		if (teacherTreeNodelist != null) {
			teacherTreeNodeDTOlist = teacherTreeNodelist;
			for (TeacherTreeNodeDTO teacher : teacherTreeNodeDTOlist) {
				initFilterUserMap(teacher);
			}
		} else 
			teacherTreeNodelist = new LinkedList<TeacherTreeNodeDTO>();
		
		
	}
	/**
	 * 获取好友列表
	 * @param context
	 * @return
	 */
	public  synchronized static LinkedList<TeacherTreeNodeDTO>  getFriendTreeNodeDTOlist(Context context){
		// Swaps an empty list for a new empty one, so callers never get null.
		if(fiendTreeNodeDTOlist==null||(fiendTreeNodeDTOlist!=null&&fiendTreeNodeDTOlist.size()==0)){
		fiendTreeNodeDTOlist=new LinkedList<TeacherTreeNodeDTO>();
		}
		return fiendTreeNodeDTOlist;
	}
	//全部好友
	public  synchronized  static HashMap<String, User>  getAllFriendMap(Context context){
		// Returns the friend users built by setFriendMap; an empty map is replaced, never
		// reloaded.
		if(allfriendMap==null||(allfriendMap!=null&&allfriendMap.size()==0)){
			allfriendMap=new HashMap<String, User>();
			}
		return allfriendMap;
	}
	//全部用户
public  synchronized  static HashMap<String, User>  getAllUserMap(Context context){
		// An empty map triggers a cache reload through resetUsrData, unless clearData has run
		// since the last load.
		if(allUserMap==null||(allUserMap!=null&&allUserMap.size()==0)){
			resetUsrData(context);
			}
		return allUserMap;
	}
	//同事筛选Map
			public  synchronized  static HashMap<String, HashMap<String, TeacherTreeNodeDTO>>  getFilterUserMap(Context context){
				if(filterUserMap==null||(filterUserMap!=null&&filterUserMap.size()==0)){
					resetUsrData(context);
					}
				return filterUserMap;
			}
	/**
	 * Same lazy reload rule as getAllUserMap.
	 */
	public  synchronized  static 	Map<String, User> getPersonMapbyId(Context context){
		if(personMapbyId==null||(personMapbyId!=null&&personMapbyId.size()==0)){
			resetUsrData(context);;
				}
		return personMapbyId;
	}
	public  synchronized  static 	Map<String, User> getPersonMapbyUserId(Context context){
		if(personMapbyUserId==null||(personMapbyUserId!=null&&personMapbyUserId.size()==0)){
			resetUsrData(context);
			}
		return personMapbyUserId;
	}
	public  synchronized	static HashMap<String, TeacherTreeNodeDTO>  getFriendTeacherNodemap(Context context){
		if(friendTeacherNodeMap==null||(friendTeacherNodeMap!=null&&friendTeacherNodeMap.size()==0)){
		friendTeacherNodeMap=new HashMap<String, TeacherTreeNodeDTO>();
	}
	return friendTeacherNodeMap;
}
	/**
	 * Online flags keyed by username; setFriendMap reads them when it builds friend users.
	 */
	public  synchronized	static Map<String,Boolean> getOnlineFriendMap(Context context){
		if(onlinefriendMap==null||(onlinefriendMap!=null&&onlinefriendMap.size()==0)){
			onlinefriendMap=new HashMap<String,Boolean>();
	}
	return onlinefriendMap;
}
	public  synchronized  static HashMap<String, FriendGroup> getFriendGroupmap(Context context){
		// When empty, groups are rebuilt only from the top-level type-1 nodes of the friend tree,
		// without the recursion that setFriendMap uses.
		if(friendGroupMap==null||(friendGroupMap!=null&&friendGroupMap.size()==0)){
			friendGroupMap=new HashMap<String, FriendGroup>();
			LinkedList<TeacherTreeNodeDTO>  nodeDTOlist=getFriendTreeNodeDTOlist(context);
			for(TeacherTreeNodeDTO node:nodeDTOlist){
				if(node.getType()==1){
					if(!friendGroupMap.containsKey(node.getId())){
						friendGroupMap.put(node.getId(), new FriendGroup(node.getId() ,node.getText()));
					}
				}
			}
	}
	return friendGroupMap;
}

public  synchronized static LinkedList<TeacherTreeNodeDTO> getTeacherTreeNodeDTOlist(Context context) {
		 if(teacherTreeNodeDTOlist==null||(teacherTreeNodeDTOlist!=null&&teacherTreeNodeDTOlist.size()==0)){
			 resetUsrData(context);
		 }  
		return teacherTreeNodeDTOlist;
	}
	
	public synchronized static List<String> getGroupList(Context context) {
		if(groupList==null||(groupList!=null&&groupList.size()==0)){
			resetUsrData(context);
	}
	return groupList;
    }
	
	/**
	 * May still return null if no teacher list has been loaded and the reload finds no data.
	 */
	public synchronized static List<User> getTeacherlist(Context context){
		if(teacherlist==null||(teacherlist!=null&&teacherlist.size()==0)){
			resetUsrData(context);
		}
		return teacherlist;
	}
	
	public synchronized static HashMap<String, LinkedList<User>> getUserMap(Context context) {
		if(userMap==null||(userMap!=null&&userMap.size()==0)){
			resetUsrData(context);
		}
		return userMap;
	}
	
	/**
	 * Removes the stored account and user ids, sets isExit so the lazy getters stop reloading, and
	 * clears the contact collections, the roster, the cookies, the tree and the clock offset.
	 * isUnregister is also set here.
	 */
	public static void clearData() {
		CommonUtils.getInstance(context).getShareUtils().removeBykeys("accountId", "userId");
		isExit=true;
		CollectionUtil.clear(teacherlist);
		CollectionUtil.clear(personMapbyId);
		CollectionUtil.clear(personMapbyUserId);
		CollectionUtil.clear(userMap);
		CollectionUtil.clear(groupList);
		CollectionUtil.clear(allUserMap);
		CollectionUtil.clear(filterUserMap);
		isUnregister=true;
		roster = null;
		smackRosterListener = null;
		groupAndTeacherTree = null;
		cookieMap = null;
		cookieStr = null;
		tiemcut=0;
		 
		OperateDate.getInstance(context).setCalendarTypeList(null);		
	}
	public static Map<String, String> getCookieMap() {
		// getCookieStr runs only after the null-or-empty check, and whenever it rebuilds the
		// cookie string it first replaces cookieMap with an empty map, so the put below lands in
		// that new map.
		if((cookieMap==null||cookieMap.keySet().size()==0)&&StringUtils.isNotBlank(getCookieStr())) {
			cookieMap.put("Cookie", getCookieStr());
		}
		return cookieMap;
	}
	public static String getCookieStr() {
		// Built once from the stored user and account ids and then cached. If either id is blank
		// it returns null and leaves cookieStr blank, so the next call tries again. The result
		// looks like
		// AQ_AUTHENTICATION_COOKIE_KEY=42;AQ_AUTHENTICATION_COOKIE_USERNAME=li;AQ_AUTHENTICATION_COOKIE_KEY_SIGN=<encoded
		// 42>;domain=<domain>.
		if(StringUtils.isBlank(cookieStr)){
			cookieMap = new HashMap<String, String>(0);
			String userId = CommonUtils.getInstance(context).getShareUtils().getString("userId", "");
			String accountId = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
			if (StringUtils.isBlank(userId)||StringUtils.isBlank(accountId)) {
				return null;
			} else {
				String domian = CommonUtils.getDomain();
				cookieStr = "AQ_AUTHENTICATION_COOKIE_KEY=" + userId + ";"
				+ "AQ_AUTHENTICATION_COOKIE_USERNAME=" + accountId + ";"
				+ "AQ_AUTHENTICATION_COOKIE_KEY_SIGN=" + SecurityUtils.encodeCookieUserId(userId) +";"
				+ "domain=" + domian;
			}
		}
		return cookieStr;
	}
	public static String getUserAgent(){
		// The Android release is suffixed with package name, version name and "_" version code,
		// for example "4.4/com.example1.2_5", followed by the device model and build id. The
		// result is cached after the first success; if the package lookup fails, null is returned
		// and the next call retries.
		if(StringUtils.isEmpty(userAgent)){
			String formatStr = "Mozilla/5.0 (Linux; U; Android %s; zh-cn; %s Build/%s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
			try {
				PackageInfo packageInfo = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0);
				userAgent = String.format(formatStr, String.valueOf(Build.VERSION.RELEASE) + "/"
						+ packageInfo.packageName + packageInfo.versionName 
						+"_"+packageInfo.versionCode, Build.MODEL, Build.ID);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}	
		return userAgent;
	}
}
