/*
 * Cocos2d-x activity that connects the game to a ValleRexCenter/DmPluginHelper multiplayer plugin
 * through static methods and JavaCallC callbacks. Its static state is shared by all these methods:
 * player records keyed by IP, the host and local records, and the flags iamserver, bIsSingle and
 * isInit. Each hotspot method resets that state to single-player and then delegates to
 * valleRexCenter. The initAllDmUserHandle callback rebuilds the player map from the plugin's user
 * list and then reports through JoinDoneCallback. Avatars arrive from the plugin as Base64, are
 * decoded into a ValleRex folder on external storage, and their path getters return "" when there
 * is no avatar. onCreate must run first, because it sets the vibrator, plugin helper and instance
 * that the static methods use.
 */
package com.ValleRex.Activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.avos.avoscloud.AVAnalytics;
import com.dewmobile.library.plugin.service.client.DmPluginHelper;
import com.dewmobile.sdk.user.client.DmUserHandle;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity  extends Cocos2dxActivity implements ValleRexCenterInterface{

	/**
	 * Read for its "host" string and its "clients" array by getRemoteHead() and initAllPlayerInfo.
	 */
	static JSONObject memberIPs;
	String arg;
	
	private static ValleRexCenter  valleRexCenter = new ValleRexCenter();
	/**
	 * Keyed by player IP. Every hotspot method and initAllDmUserHandle empties it before it is
	 * refilled.
	 */
	private static Map<String, PlayerInfo> allPlayerInfoMap = new HashMap<String, PlayerInfo>();

	private static PlayerInfo hostInfo = new PlayerInfo();
	private static PlayerInfo localInfo = new PlayerInfo();
	
	/**
	 * Becomes true only in initAllDmUserHandle, and only when the entry for the local user is the
	 * host.
	 */
	private static boolean iamserver = false;
	/**
	 * Only initAllDmUserHandle sets this to false. Every hotspot method sets it back to true.
	 */
	private static boolean bIsSingle = true;
	private static boolean bIsReady = false;
	
	/**
	 * Set by initAllPlayerInfo and initAllDmUserHandle and returned by isReady. Nothing shown
	 * resets it to false.
	 */
	private static boolean isInit = false;
	
	private static Vibrator mVibrator;
	/**
	 * Set in onCreate and used as the analytics context in sendEvent.
	 */
	private static GameActivity mThis;
    private static boolean isOpenZapya = false;
	
	int sessionId = 10;
	/**
	 * Read from the activity's "pluginMaxPlayerNum" meta-data. It stays 0 if the activity lookup
	 * throws NameNotFoundException.
	 */
	private int maxPlayerNum = 0;

	static {
		// Runs once when the class is initialized, so the native library is loaded before any
		// native callback is used.
		System.loadLibrary("cocos2dcpp");
	}
	
	private static DmPluginHelper mDmPluginHelper;
	
	//本地用户头像文件名
	private static String localHead = "localAvatar.png";
	//远程用户头像文件名
	private static String remoteHead = "remoteAvatar.png";
	private static boolean isHaveLocalHead = false;
	private static boolean isHaveRemoteHead = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mThis = this;
		super.onCreate(savedInstanceState);
		MobClickCppHelper.init(this);
		Log.d("GameActivity", "onCreate onCreate onCreate ");
		DeveloperUtils.setDeveloperMode();
		// This instance is passed both as the context and as the callback interface. The helper is
		// copied only after initialization, so avatar and IP lookups before onCreate would find it
		// null.
		valleRexCenter.initGameCenter(this, this);
		mDmPluginHelper = valleRexCenter.mDmPluginHelper;
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try {
			ActivityInfo info = this.getPackageManager().getActivityInfo(this.getComponentName(),PackageManager.GET_META_DATA);
			this.maxPlayerNum = info.metaData.getInt("pluginMaxPlayerNum");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.d("GameActivity", "onCreate end ");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy() runs on a separate thread, so onDestroy returns without waiting for the plugin
		// teardown.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				valleRexCenter.destroy();
			}
		}).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB 565 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	/**
	 * 获取本地头像
	 * @throws IOException
	 */
	public void getLocalHead() throws IOException {
		String b64 = null;
		try {
			// If the remote call throws, b64 stays null and the method takes the no-avatar branch.
			b64 = mDmPluginHelper.getLocalAvatar();
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e("GameActivity", "getLocalHead b64 " + e.toString());
		}
		
		Log.d("GameActivity", "Local b64 : " + (b64 != null ? b64.length() : 0));
		if (b64 != null && b64.length() != 0) {
			
			Log.d("GameActivity", "isHaveLocalHead : " + true);
			byte[] bitmapArray = Base64.decode(b64, Base64.NO_WRAP);
			// The flag must be true before getHeadFolderFile is called, because that method
			// returns null when the flag is false.
			isHaveLocalHead = true;
			
			FileOutputStream fos = new FileOutputStream(getHeadFolderFile(localHead, isHaveLocalHead));
			
			fos.write(bitmapArray);
			fos.close();
		}else{
			//此人没有头像
			isHaveLocalHead = false;
		}
	}

	/**
	 * 获取对方头像
	 * @throws IOException
	 */
	public void getRemoteHead() throws IOException {
		String anotherip = "";
		try {
			// Only one opponent is assumed: the server takes the first client and a client takes
			// the host. If the JSON lookup fails, anotherip stays "".
			if (iamserver)
				anotherip = memberIPs.getJSONArray("clients").getString(0);
			else
				anotherip = memberIPs.getString("host");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String b64 = null;
		try {
			b64 = mDmPluginHelper.getRemoteAvatar(mDmPluginHelper.getImeiByIp(anotherip));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (b64 != null && b64.length() != 0) {
			byte[] bitmapArray = Base64.decode(b64, Base64.NO_WRAP);
			isHaveRemoteHead = true;
			// Overwrites remoteAvatar.png, so each call replaces the previous opponent's image.
			FileOutputStream fos = new FileOutputStream(getHeadFolderFile(remoteHead, isHaveRemoteHead));
			fos.write(bitmapArray);
			fos.close();
		}else{
			//此人没有头像
			isHaveRemoteHead = false;
		}
	}
	
	/**
	 * 获取对方头像
	 * 
	 * @throws IOException
	 */
	public static void getRemoteHead(String imei) throws IOException {

		String b64 = null;
		try {
			b64 = mDmPluginHelper.getRemoteAvatar(imei);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (b64 != null && b64.length() != 0) {
			byte[] bitmapArray = Base64.decode(b64, Base64.NO_WRAP);
			// Set for getRemoteHeadPath(imei). The file is named after the IMEI, for example
			// "<imei>.png".
			isHaveRemoteHead = true;
			FileOutputStream fos = new FileOutputStream(getHeadFolderFile(
					imei + ".png", true));
			fos.write(bitmapArray);
			fos.close();
		} else {
			// 此人没有头像
			isHaveRemoteHead = false;
		}
	}
	

	public static boolean isReady() {
		return isInit;
	}
	
	public static void unBindService() {
		Log.e("cocos2dx ff ", "unbindService");
	}
	public static void startVibrator() {
		// Cancels first so that a new pattern replaces one already running. The pattern alternates
		// off and on (100 ms off, 10 ms on, 100 ms off, 1000 ms on), and a repeat of -1 plays it
		// once.
		mVibrator.cancel();
		mVibrator.vibrate(new long[] {100, 10, 100, 1000}, -1);  
	}
	public static void stopVibrator() {
		mVibrator.cancel();
	}
	public static boolean amServer() {
		return iamserver;
	}
	public static boolean isSingle() {
		return bIsSingle;
	}
	
	public static String getLocalHeadPath() {
		// Returns "" when getLocalHead has not found an avatar, because the file helper then
		// yields null.
		File f = getHeadFolderFile(localHead, isHaveLocalHead);
		if (f != null) {
			Log.d("GameActivity", "local avatar dir " + f.getPath());
			return f.getPath();
		}
		Log.d("GameActivity", "getLocalHeadPath error");
		return "";
	}
	
	public static String getRemoteHeadPath() {
		File f = getHeadFolderFile(remoteHead, isHaveRemoteHead);
		if (f != null) {
			return f.getPath();
		}
		Log.d("GameActivity", "getRemoteHeadPath error");
		return "";
	}
	/**
	 * Returns "" unless isHaveRemoteHead is true, as getRemoteHead(String) leaves it when that
	 * player has an avatar.
	 */
	public static String getRemoteHeadPath(String imei) {
		File f = getHeadFolderFile(imei+".png", isHaveRemoteHead);
		if (f != null) {
			return f.getPath();
		}
	
		return "";
	}
	
	/**
	 * Returns null when isHave is false. Otherwise it creates the single ValleRex directory under
	 * external storage if it is missing and returns a File inside it, without creating the file
	 * itself.
	 */
	private static File getHeadFolderFile(String fileName , boolean isHave) {
		File f = null;
		if (isHave) {
			String dirName = "ValleRex";
			File dir = new File(Environment.getExternalStorageDirectory()+"/" + dirName);
			if (!dir.exists()) {
				dir.mkdir();
			}
			Log.d("GameActivity", "dir dir " + dir.getPath());
			Log.d("GameActivity", "mkdir  " + dir.exists());
			f = new File(dir, fileName);
		}
		return f;
	}
	
	public static PlayerInfo getLocalPlayerInfo() {
		return localInfo;
	}
	public static PlayerInfo getHostPlayerInfo() {
		return hostInfo;
	}
	
	//取IP最后一段的数字，用于排序
	private static int getIPNum(String ip){
		int num = 0;
		for(int i = ip.length()-1;i>0;i--){
			if(ip.substring(i, i+1).equals(".")){
				num = Integer.parseInt(ip.substring(i+1).trim());
				break;
			}
		}
		return num;
	}
	
	public static PlayerInfo[] getAllClientPlayerInfo() {
		
		Log.d("GameActivity", "getAllClientPlayerInfo  getAllClientPlayerInfo  getAllClientPlayerInfo");
		
		
		//首先依据IP排序
		List<PlayerInfo> list = new ArrayList<PlayerInfo>();
		// Insertion sort on the last octet: each record goes before the first listed record with a
		// larger octet, so equal octets keep HashMap iteration order. For example, the octets 5, 2
		// and 9 end as 2, 5, 9.
		for (String ip : allPlayerInfoMap.keySet()) {
			Log.d("GameActivity", "getAllClientPlayerInfo  1111111  " + ip);

			PlayerInfo info = allPlayerInfoMap.get(ip);
			
			int num = getIPNum(ip);

			if(list.size() >0) {
				boolean isAdd = false;
				for (int i = 0; i < list.size(); i++) {
				
					Log.d("GameActivity", "getAllClientPlayerInfo  222222222222  i = " + i);

					PlayerInfo p2 = list.get(i);

					int num2 = getIPNum(p2.playerIP);
					
					if (num < num2) {
						list.add(i, info);
						isAdd = true;
						break;
					}
				}
				if (isAdd == false) {
					list.add(info);
				}
			}else {
				list.add(info);
			}
		}
		
		
		Log.d("GameActivity", "list num : " + list.size());
		
		PlayerInfo[] infos = new PlayerInfo[list.size()];
		infos = list.toArray(infos);
		// Writes IDs 1..n in sorted order into the shared PlayerInfo objects, so hostInfo,
		// localInfo and the map see them as well. The lowest octet gets ID 1.
		for (int i = 0; i < infos.length; ++i) {
			infos[i].playerID = i + 1;
			
			Log.d("GameActivity", "order  " + i + "  " + infos[i].playerIP + " , id : " + infos[i].playerID);
		}
		return infos;
	}

	private static void initAllPlayerInfo() {
		try {
			List<String> allIP = new ArrayList<String>();
			// The host is listed first and the clients follow in array order. A JSON or remote
			// failure skips all remaining players, but isInit is still set to true afterwards.
			String hostIP = memberIPs.getString("host");
			allIP.add(hostIP);
			Log.d("GameActivity", "host  " + hostIP);
			JSONArray clients = memberIPs.getJSONArray("clients");
			for (int i = 0; i < clients.length(); ++i) {
				String clientIP = clients.getString(i);
				allIP.add(clientIP);
				Log.d("GameActivity", "cleints  i = " + i + " ip = " + clientIP);
			}
			
			Log.d("GameActivity", "allIP num = " + allIP.size());
			
			String localImei = mDmPluginHelper.getLocalUser();
			for (int i = 0; i < allIP.size(); ++i) {
				
				Log.d("GameActivity", "init i = " + i);
				String ip = allIP.get(i);				
				Log.d("GameActivity", "init i = " + i + "  ip = " + ip);
				
				String imei = mDmPluginHelper.getImeiByIp(ip);
				Log.d("GameActivity", "init i = " + i + "  imei = " + imei);
				
				PlayerInfo playerInfo = new PlayerInfo();
				
				playerInfo.playerName = mDmPluginHelper.getNameByImei(imei);
				Log.d("GameActivity", "init i = " + i + "  playerName = " + playerInfo.playerName);
				
				playerInfo.playerIP = ip;
				
				if (localImei.equals(imei)) {
					// Depends on getLocalHead having already run, otherwise this path is "".
					playerInfo.playerAvatarPath = getLocalHeadPath();
				}else {
					try {
						getRemoteHead(imei);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Reads the flag that the getRemoteHead(imei) call just above has set.
					playerInfo.playerAvatarPath = getRemoteHeadPath(imei);
				}
				Log.d("GameActivity", "init i = " + i + "  playerAvatarPath = " + playerInfo.playerAvatarPath);
				
				allPlayerInfoMap.put(playerInfo.playerIP, playerInfo);
				Log.d("GameActivity", "init i = " + i + ", name = " + playerInfo.playerName + ", ip = " + playerInfo.playerIP + " , imei = " + imei);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isInit = true;
	}
	
	private static PlayerInfo getPlayerInfo(String ip) {
		PlayerInfo info = allPlayerInfoMap.get(ip);
		if (info != null) {
			Log.d("GameActivity", "playerInfo : " + info.playerName + "  " + info.playerIP);
		}else {
			Log.d("GameActivity", "playerInfo is null");
		}
		return info;
	}

	public static void vibrator() {
		mVibrator.vibrate(500);
	}
	
	/**
	 * 游戏分享者开启互联
	 */
	public static void createHotspots() {
		// Each hotspot method resets the same three pieces of state before delegating. Multiplayer
		// state comes back only when initAllDmUserHandle runs.
		bIsSingle = true;
		iamserver = false;
		allPlayerInfoMap.clear();
		valleRexCenter.createHotspot();
	}
	
	/**
	 * 游戏分享者断开互联
	 */
	public static void removeHotspots() {
		bIsSingle = true;
		iamserver = false;
		allPlayerInfoMap.clear();
		valleRexCenter.removeHotspot();
	}
	
	/**
	 * 游戏参与者开启扫描
	 */
	public static void startScanHotspots() {
		bIsSingle = true;
		iamserver = false;
		allPlayerInfoMap.clear();
		valleRexCenter.startScanHotspots();
	}

	/**
	 * 游戏参与者停止扫描
	 */
	public static void stopScanHotspots() {
		bIsSingle = true;
		iamserver = false;
		allPlayerInfoMap.clear();
		valleRexCenter.stopScanHotspots();
	}
	
	/**
	 * 游戏参与者加入互联
	 */
	public static void joinHotspots(int index) {
		bIsSingle = true;
		iamserver = false;
		allPlayerInfoMap.clear();
		valleRexCenter.JoinHotspot(index);
	}
	
	/**
	 * 游戏参与者断开互联
	 */
	public static void leaveHotspots() {
		bIsSingle = true;
		iamserver = false;
		allPlayerInfoMap.clear();
		valleRexCenter.leaveHotspot();
	}
	
	
	/**
	 * 获取本地用户昵称
	 */
	public static String getLocalNickName(){
		return valleRexCenter.getNickName();
	}
	
	/**
	 * 获取本地用户互联热点名称
	 */
	public static String getLocalHotspotName(){
		return valleRexCenter.getHotspotName();
	}
	
	/**
	 * 开始多人游戏
	 */
	public static void mutiGameStart(){
		// Sends a message so that MutiGameStartCallback runs on the looper of the handler below
		// instead of on the caller's thread.
		startMutiGameHandler.sendEmptyMessage(0);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class.
	 */
	private static Handler startMutiGameHandler = new Handler(){
		
		 @Override
		 public void handleMessage(Message msg) {  
		         
			 JavaCallC.MutiGameStartCallback();
			 
	     }  
		
	};
	

	@Override
	public void initAllDmUserHandle() {
		Log.d("GameActivity", "initAllDmUserHandle initAllDmUserHandle");
		//清除之前的玩家数据
		allPlayerInfoMap.clear();
		//获得存所有玩家的List
		List<DmUserHandle> list = valleRexCenter.getAllUsers();
		
		for(int i = 0; i < list.size(); ++i){
			//每个玩家信息
			DmUserHandle dmUserHandleInfo = list.get(i);
			PlayerInfo playerInfo = new PlayerInfo();
			// Only the IP is filled in here. Name and avatar stay unset, and playerID is assigned
			// later by getAllClientPlayerInfo.
			playerInfo.playerIP = dmUserHandleInfo.getIpAddr();
			allPlayerInfoMap.put(playerInfo.playerIP,playerInfo);
			//获取房主信息
			if(dmUserHandleInfo.getType() == DmUserHandle.MEMBER_TYPE.HOST){
				// hostInfo and localInfo point at the same objects stored in the map, not at
				// copies.
				hostInfo = playerInfo;
			}
			if(dmUserHandleInfo.getRole() == DmUserHandle.MEMBER_ROLE.ME){
				localInfo = playerInfo;
				Log.d("GameActivity","init localInfo " + localInfo.playerName + " " + localInfo.playerIP + " " + localInfo.playerID);
			}
			// iamserver changes only on the local user's entry. If no entry is marked ME, it keeps
			// its previous value.
			if(dmUserHandleInfo.getRole() == DmUserHandle.MEMBER_ROLE.ME){
				if(dmUserHandleInfo.getType() == DmUserHandle.MEMBER_TYPE.HOST){
					iamserver = true;
				}else{
					iamserver = false;
				}
			}
		}
		isInit = true;
		bIsSingle = false;
		// The flags are set before the callback, so the native side sees a ready, non-single state
		// when it is notified.
		JavaCallC.JoinDoneCallback();
	
		Log.d("GameActivity", "iamserver : " + iamserver + "  bIsSingle : " + bIsSingle);
		
	}
	
	/**
	 * 插件能够接受的最大玩家数量，由插件的manifest文件配置
	 */
	@Override
	public int getMaxPlayerNum() {
		return this.maxPlayerNum;
	}

	/**
	 * 判断连接人数是否已满
	 */
	@Override
	public boolean getHotspotIsFull() {
		Log.d("GameActivity", "getHotspotIsFull allPlayerInfoMap.size(): " + allPlayerInfoMap.size());
		// Counts map entries, so three or more players means full. maxPlayerNum is not consulted
		// here.
		return allPlayerInfoMap.size() > 2;
	}
	
	/**
	 * 用户退出连接回调
	 */
	@Override
	public void userQuitHotspot() {
		JavaCallC.userQuitHotspotCallback();
	}
	
	//发送统计事件
    private static void sendEvent(String pageName, String event){  
    	// Needs onCreate to have set mThis, because it is the event context.
    	AVAnalytics.onEvent(mThis, pageName, event);  
    	Log.d("debugtest", "debugtest2 test initAllDmUserHandle    "+pageName+"     "+mThis);
    }  
	
}
