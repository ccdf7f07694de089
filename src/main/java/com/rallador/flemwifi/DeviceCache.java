/*
 * Keeps in-memory lists of devices, split into four groups by device type code, plus a read flag
 * for each group and a classification summary built from them. addDeviceListToCache fills the
 * groups from the DAO's valid list, and addDevice saves a new device and appends it. getDevice
 * finds a device by MAC across every group, and reloadClassfication turns group sizes and flags
 * into summary entries. All lists and flags are static, so every caller shares one state, and the
 * DAO exists once getInstance has run.
 */
package com.rallador.flemwifi;

import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.entity.Classification;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceCache {
   private static DeviceCache instance=null;
   /**
    * Type codes D1 and D2 go to switchList, DF and DE to socketList, DA to americaSocketList and
    * CF to routerList. Any other code is kept in none of them.
    */
   private static List<Device> switchList=new ArrayList<Device>();
   private static List<Device> socketList=new ArrayList<Device>();
   private static List<Device> routerList=new ArrayList<Device>();
   private static List<Device> americaSocketList=new ArrayList<Device>();
   /**
    * Read flags start true. addDevice sets a group's flag to false, only the setters below set it
    * back, and reloadClassfication copies the flags into the summary.
    */
   private static boolean switchRead=true;
   private static boolean socketRead=true;
   private static boolean routerRead=true;
   private static boolean americaSocketRead=true;
   /**
    * Instance field taken only by addDevice; the other methods that change the lists do not take
    * it.
    */
   private final Object lock = new Object();
   private static DeviceDao deviceDao; 
   private static List<Classification> classificationList=new ArrayList<Classification>();
	private DeviceCache() {
	}

	public static DeviceCache getInstance() {
		if (instance == null) {
			instance = new DeviceCache();
			deviceDao=new DeviceDao();
		}
		return instance;
	}
	
	/**
	 * Rebuilds the summary in place, so a list obtained earlier from getClassificationList sees
	 * the new entries. Groups appear in a fixed order (type 1 sockets, 2 switches, 3 DA sockets, 4
	 * routers), and empty groups are left out. For example, 2 sockets and 1 router give type 1
	 * with num 2, then type 4 with num 1, then type 7.
	 */
	public void reloadClassfication(){
		if (classificationList != null) {
			classificationList.clear();
		}else{
			classificationList=new ArrayList<Classification>();
		}
		if(socketList!=null&&socketList.size()>0){
			Classification classification=new Classification();
			classification.setType(1);
			classification.setNum(socketList.size());
			classification.setRead(socketRead);
			classificationList.add(classification);
		}
		
		if(switchList!=null&&switchList.size()>0){
			Classification classification=new Classification();
			classification.setType(2);
			classification.setNum(switchList.size());
			classification.setRead(switchRead);
			classificationList.add(classification);
		}
		
		if(americaSocketList!=null&&americaSocketList.size()>0){
			Classification classification=new Classification();
			classification.setType(3);
			classification.setNum(americaSocketList.size());
			classification.setRead(americaSocketRead);
			classificationList.add(classification);
		}
		
		if(routerList!=null&&routerList.size()>0){
			Classification classification=new Classification();
			classification.setType(4);
			classification.setNum(routerList.size());
			classification.setRead(routerRead);
			classificationList.add(classification);
		}
		// The type 7 entry is always appended last with no count or read flag set, so the summary
		// holds one entry even when every group is empty.
		Classification classification=new Classification();
		classification.setType(7);
		classificationList.add(classification);
	}

	
	
	/**
	 * Assigns fresh lists rather than clearing the old ones, so a list a caller got earlier keeps
	 * the old contents. Duplicates are skipped through contains, which relies on Device.equals.
	 * Read flags are not changed, and the summary is not rebuilt until reloadClassfication runs.
	 */
	public void addDeviceListToCache() {
		List<Device> devices=deviceDao.getValidList();
			switchList=new ArrayList<Device>();
			socketList=new ArrayList<Device>();
			americaSocketList=new ArrayList<Device>();
			routerList=new ArrayList<Device>();
			for(Device device :devices){
				if("D1".equals(device.getDeviceType())||"D2".equals(device.getDeviceType())){
					if(!switchList.contains(device)){
						switchList.add(device);
					}
				} else if ("DF".equals(device.getDeviceType())||"DE".equals(device.getDeviceType())) {
					if(!socketList.contains(device)){
						socketList.add(device);
					}
				}else if ("DA".equals(device.getDeviceType())) {
					if(!americaSocketList.contains(device)){
						americaSocketList.add(device);
					}
				}else if ("CF".equals(device.getDeviceType())) {
					if(!routerList.contains(device)){
						routerList.add(device);
					}
				}
			}
	
	}
	/**
	 * Looks the MAC up across all four groups first; if a device with that MAC is already cached,
	 * nothing is saved or changed. A new device is saved through the DAO before its type is
	 * checked, so one with an unknown type code is stored but not cached.
	 */
	public void addDevice(Device device ) {
		synchronized(lock){
		Device dbDevice=getDevice(device.getMacAddr());
		if(dbDevice==null){
			deviceDao.addDevice(device,true);
			if("D1".equals(device.getDeviceType())||"D2".equals(device.getDeviceType())){
				switchList.add(device);
				switchRead=false;
			} else if ("DF".equals(device.getDeviceType())||"DE".equals(device.getDeviceType())) {
				socketList.add(device);
				socketRead=false;
			}else if ("DA".equals(device.getDeviceType())) {
				americaSocketList.add(device);
				americaSocketRead=false;
			}else if ("CF".equals(device.getDeviceType())) {
				routerList.add(device);
				routerRead=false;
			}
		}
		}
	}

	/**
	 * Changes only the in-memory list for the device's current type code, matching by
	 * Device.equals. The DAO and the read flags are untouched.
	 */
	public void removeDevice(Device device) {
		if("D1".equals(device.getDeviceType())||"D2".equals(device.getDeviceType())){
			switchList.remove(device);
		} else if ("DF".equals(device.getDeviceType())||"DE".equals(device.getDeviceType())) {
			socketList.remove(device);
		}else if ("DA".equals(device.getDeviceType())) {
			americaSocketList.remove(device);
		}else if ("CF".equals(device.getDeviceType())) {
			routerList.remove(device);
		}
	}

	/**
	 * Puts the given object in place of the cached entry that equals it, so later getDevice calls
	 * return the new object. Only the list for the device's current type code is searched.
	 */
	public void updateDevice(Device device) {
		if("D1".equals(device.getDeviceType())||"D2".equals(device.getDeviceType())){
			if(switchList!=null&&switchList.size()>0&&switchList.contains(device)){
				int index=switchList.indexOf(device);
				if (index!=-1) {
					switchList.set(index, device);
				}
			}
		} else if ("DF".equals(device.getDeviceType())||"DE".equals(device.getDeviceType())) {
			if(socketList!=null&&socketList.size()>0&&socketList.contains(device)){
				int index=socketList.indexOf(device);
				if (index!=-1) {
					socketList.set(index, device);
				}
			}
		}else if ("DA".equals(device.getDeviceType())) {
			if(americaSocketList!=null&&americaSocketList.size()>0&&americaSocketList.contains(device)){
				int index=americaSocketList.indexOf(device);
				if (index!=-1) {
					americaSocketList.set(index, device);
				}
			}
		}else if ("CF".equals(device.getDeviceType())) {
			if(routerList!=null&&routerList.size()>0&&routerList.contains(device)){
				int index=routerList.indexOf(device);
				if (index!=-1) {
					routerList.set(index, device);
				}
			}
		}
	}

	/**
	 * The cached copy of this device, or the device itself once it has left the cache, so a
	 * screen that holds it keeps its last copy.
	 */
	public Device getLatest(Device device) {
		Device cached = getDevice(device.getMacAddr());
		return cached != null ? cached : device;
	}

	/**
	 * MACs compare ignoring case, so "aa:bb" finds a device stored as "AA:BB". Groups are searched
	 * as switches, sockets, DA sockets, then routers, and the first match wins. A MAC that
	 * StringUtil.isEmpty rejects returns null.
	 */
	public Device getDevice(String mac) {
		if(!StringUtil.isEmpty(mac)){
			if(switchList!=null&&switchList.size()>0){
				for(Device device:switchList){
					if(mac.equalsIgnoreCase(device.getMacAddr())){
						return device;
					}
				}
			}
			if(socketList!=null&&socketList.size()>0){
				for(Device device:socketList){
					if(mac.equalsIgnoreCase(device.getMacAddr())){
						return device;
					}
				}
			}
			if(americaSocketList!=null&&americaSocketList.size()>0){
				for(Device device:americaSocketList){
					if(mac.equalsIgnoreCase(device.getMacAddr())){
						return device;
					}
				}
			}
			if(routerList!=null&&routerList.size()>0){
				for(Device device:routerList){
					if(mac.equalsIgnoreCase(device.getMacAddr())){
						return device;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Getters return the live shared lists, not copies, so a caller's changes land in the cache.
	 * Setters replace the shared list for every caller.
	 */
	public List<Device> getSwitchList() {
		return switchList;
	}

	public void setSwitchList(List<Device> list) {
		switchList = list;
	}

	public  List<Device> getSocketList() {
		return socketList;
	}

	public void setSocketList(List<Device> list) {
		socketList = list;
	}

	public List<Device> getAmericaSocketList() {
		return americaSocketList;
	}

	public void setAmericaSocketList(List<Device> list) {
		americaSocketList = list;
	}

	public List<Device> getRouterList() {
		return routerList;
	}

	public void setRouterList(List<Device> list) {
		routerList = list;
	}

	public List<Classification> getClassificationList() {
		return classificationList;
	}

	public void setClassificationList(List<Classification> list) {
		classificationList = list;
	}


	/**
	 * The flags are static, so these setters apply to every user of the cache and take effect at
	 * the next reloadClassfication.
	 */
	public  void setSwitchRead(boolean switchRead) {
		DeviceCache.switchRead = switchRead;
	}

	public  void setSocketRead(boolean socketRead) {
		DeviceCache.socketRead = socketRead;
	}

	public  void setRouterRead(boolean routerRead) {
		DeviceCache.routerRead = routerRead;
	}

	public  void setAmericaSocketRead(boolean americaSocketRead) {
		DeviceCache.americaSocketRead = americaSocketRead;
	}

	
	
	
}
