/*
 * Reaches the multi-camera parts of android.hardware.Camera only through reflection: it counts
 * cameras, opens one by id, fills a Camera$CameraInfo object and reads its facing field.
 * CameraInfo22 holds a reflectively created CameraInfo instance; getCameraInfo fills that instance
 * for one camera index, and getDirectionOfCameraInfo then reads facing from it, so the two are
 * called in that order. isFrontCameraEnable chains these steps over every camera index. Lookup and
 * invocation failures are passed to Config.log and turned into -1, null or false results. Shared
 * state is the lazily built singleton and the mutable static FRONT_CAMERA.
 */
package jp.co.vellato.android.extension.hardware;

import android.hardware.Camera;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.vellato.android.mangafucamera.Config;

public class CameraSupport22 {
	/**
	 * Built on the first getInstance call; isFrontCameraEnable makes its own instance instead of
	 * using this one.
	 */
	private static CameraSupport22 cSupport22;
	
    /**
     * These match the platform's CameraInfo facing values: 0 for back and 1 for front.
     */
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;	
	
    /**
     * Not final, so the facing value that isFrontCameraEnable searches for can be changed at
     * runtime; it starts as CAMERA_FRONT.
     */
    public static int FRONT_CAMERA = CAMERA_FRONT;
    
	
    public static CameraSupport22 getInstance() {
    	if (cSupport22 == null) cSupport22 = new CameraSupport22();
    	
    	return cSupport22;
    }
    
    private CameraSupport22() {}
    
    public CameraInfo22 createCameraInfo22() {
    	return new CameraInfo22();
    }
    
    /**
     * Reads the public facing field by name from the wrapped object and unboxes it; if that read
     * throws an argument or access error, the result stays -1.
     */
    public int getDirectionOfCameraInfo(CameraInfo22 info) {
    	Class<? extends Object> c = info.getObj().getClass();
    	Field f = null;
    	int ret = -1;
    	try {
    		f = c.getField("facing");
    	} catch (SecurityException e) {
			Config.log(e.getMessage());
		} catch (NoSuchFieldException e) {
			Config.log(e.getMessage());
		}
    	
    	try {
    		ret  = (Integer) f.get(info.getObj());
    	} catch (IllegalArgumentException e) {
			Config.log(e.getMessage());
		} catch (IllegalAccessException e) {
			Config.log(e.getMessage());
		}
    	
    	return ret;
    }
    
    /**
     * Looks up the static Camera.open(int) and invokes it with a null receiver; a lookup failure
     * returns null at once.
     */
    public synchronized Camera openWithCameraID(int cameraId) {
    	Method method;
    	Camera ret = null;
    	
		try {
			method = Camera.class.getMethod("open", int.class);
		} catch (SecurityException e) {
			Config.log(e.getMessage());
			return null;
		} catch (NoSuchMethodException e) {
			Config.log(e.getMessage());
			return null;
		}
		
		try {
			ret = (Camera) method.invoke(null, new Integer(cameraId));
		} catch (IllegalArgumentException e) {
			Config.log(e.getMessage());
		} catch (IllegalAccessException e) {
			Config.log(e.getMessage());
		} catch (InvocationTargetException e) {
			// ignored
		}
    	
    	return ret;    	
    }
	
	
	/**
	 * Gives -1 when the method cannot be found or invoked; the loop in isFrontCameraEnable then
	 * runs zero times.
	 */
	public int getNumberOfCameras() {
		Method method;
		int ret = -1;
		
		try {
			method = Camera.class.getMethod("getNumberOfCameras");
		}catch (SecurityException e) {
			Config.log(e.getMessage());
			return ret;
		} catch (NoSuchMethodException e) {
			Config.log(e.getMessage());
			return ret;
		}
		
		try {
			ret = (Integer) method.invoke(null);
		} catch (IllegalArgumentException e) {
			Config.log(e.getMessage());
		} catch (IllegalAccessException e) {
			Config.log(e.getMessage());
		} catch (InvocationTargetException e) {
			Config.log(e.getMessage());
		}
		
		return ret;		
	}
	
	
	public boolean getCameraInfo(int cameraId, CameraInfo22 info) {
		Method method = null;
		boolean ret = true;
		Object infoObj = info.getObj();
		
		try {
			// The parameter type is the runtime class of the wrapped object, so that object must
			// be a Camera$CameraInfo for the signature to match.
			method = Camera.class.getMethod("getCameraInfo", int.class, infoObj.getClass());
		}catch (SecurityException e) {
			Config.log(e.getMessage());
		} catch (NoSuchMethodException e) {
			Config.log(e.getMessage());
		}

		// ret starts as true and becomes false only when this invoke throws.
		try {
			method.invoke(null, new Integer(cameraId), infoObj);
		} catch (IllegalArgumentException e) {
			Config.log(e.getMessage());
			ret = false;
		} catch (IllegalAccessException e) {
			Config.log(e.getMessage());
			ret = false;
		} catch (InvocationTargetException e) {
			Config.log(e.getMessage());
			ret = false;
		}
		
		return ret;
	}

	/**
	 * 端末のフロントカメラの有無を検出します。
	 */
    public static boolean isFrontCameraEnable() {
    	int direction = FRONT_CAMERA; 
		boolean ret = false;
		CameraSupport22 support = new CameraSupport22();
		// One info object is reused for every index; each getCameraInfo call overwrites it.
		CameraInfo22 cameraInfo = support.createCameraInfo22();
		
		// With two cameras, index 0 facing 0 and index 1 facing 1, the loop finds a match at i = 1
		// and returns true.
		int numCam = support.getNumberOfCameras();
		for (int i = 0; i < numCam; i++) {
			support.getCameraInfo(i, cameraInfo);
			if (support.getDirectionOfCameraInfo(cameraInfo) == direction) {
				ret = true;
				break;
			}
		}
		
		if (ret) Config.log("Device support FrontCamer");
		else  Config.log("Deveice not supported FrontCamera");
    	return ret;
    }

	/**
	 * Non-static inner class, so creating one needs a CameraSupport22 instance; createCameraInfo22
	 * supplies it.
	 */
	public class CameraInfo22 {
		/**
		 * This initializer runs when the object is built, so each wrapper holds its own
		 * CameraInfo; it holds null if the class is missing or cannot be instantiated.
		 */
		private Object obj = getCameraInfoInstance();
		
		protected CameraInfo22() {
		}
		
		private Object getCameraInfoInstance() {
			Class<?> cls = null;
			Object obj = null;
			try {
				cls = Class.forName("android.hardware.Camera$CameraInfo");
				obj = cls.newInstance();
			} catch (ClassNotFoundException e) {
				Config.log(e.getMessage());
			} catch (IllegalAccessException e) {
				Config.log(e.getMessage());
			} catch (InstantiationException e) {
				Config.log(e.getMessage());
			}
			
			return obj;
		}
		
		
		private Object getObj() {
			return obj; 
		}	
		
	}
}
