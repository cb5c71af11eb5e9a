/*
 * Maps lock event codes to Chinese display names for unlock methods and alarm events; any code
 * without a name yields an empty string.
 */
package com.obbetia.zhikong.util;

public class UnlockEvents {

	//获取开锁方式名字
	public static String getUnlockMethodName(int method){
		String methodName="";
		// Codes 0 and 1 both give the password label.
		if(method==0||method==1){ //密码开锁
			methodName="密码";
		}else if(method==2){ //指纹开锁
			methodName="指纹";
		}else if(method==3){ //卡开锁
			methodName="刷卡";
		}else if(method==4){ //远程开锁
			methodName="远程";
		}else if(method==5){ //多重验证开锁
			methodName="多重验证开锁";
		}
		return methodName;
	}

	//获取报警事件名称
	public static String getAlarmEventName(int alarmEvent){
		String alarmName="";
		// Only codes 1, 2, 3 and 5 have names.
		if(alarmEvent==1){ //关门
			alarmName="关门";
		}else if(alarmEvent==2){ //开门
			alarmName="开门";
		}else if(alarmEvent==3){ //非法开门
			alarmName="非法开门";
		}else if(alarmEvent==5){ //非法卡
			alarmName="非法卡";
		}
		return alarmName;
	}
}
