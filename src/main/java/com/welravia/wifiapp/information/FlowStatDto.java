/*
 * Carries one upload of duration, flow and out type through the same index-based serializer. Index
 * 0 is duration, 1 is flow and 2 is outType, and getPropertyInfo gives their wire names and types.
 */
package com.welravia.wifiapp.information;

import unnamed.KvmSerializable;
import unnamed.PropertyInfo;

import com.welravia.wifiapp.util.NumberParser;

/**
 * 流量登记上传实体类
 * 
 */
public class FlowStatDto implements KvmSerializable {

	public FlowStatDto() {
	}

	/**
	 * 对象类型信息
	 */
	public static Class selfClass = FlowStatDto.class;

	// 私有属性---------------------------------------------------------//
	private long duration;
	private long flow;
	/**
	 * Starts at 1, so an upload built without setOutType still sends 1.
	 */
	private Integer outType = 1;

	// 属性操作方法------------------------------------------------------//
	// 设置登录时长
	public final void setDuration(long login_duration) {
		this.duration = login_duration;
	}

	// 设置登录流量
	public final void setFlow(long login_flow) {
		this.flow = login_flow;
	}

	// 设置下线类型
	public final void setOutType(Integer outType) {
		this.outType = outType;
	}

	// 重载接口方法------------------------------------------------------//
	/**
	 * 获取属性值
	 */
	@Override
	public final Object getProperty(int index) {
		if (index == 0) {
			// duration and flow come back boxed as Long, and any index outside 0 to 2 gives null.
			return this.duration;
		} else if (index == 1) {
			return this.flow;
		} else if (index == 2) {
			return this.outType;
		}
		return null;
	}

	/**
	 * 获取属性总数
	 */
	@Override
	public final int getPropertyCount() {
		return 3;
	}

	/**
	 * 获取属性信息
	 */
	@Override
	public final void getPropertyInfo(int index, PropertyInfo info) {
		if (index == 0) {
			info.type = PropertyInfo.LONG_CLASS;
			info.name = "duration";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 1) {
			info.type = PropertyInfo.LONG_CLASS;
			info.name = "flow";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 2) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "outType";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		}
	}

	/**
	 * 设置属性值
	 */
	@Override
	public final void setProperty(int index, Object value) {
		// Unlike AccountDto and LogDto, this method does not skip null values; they are passed on
		// to NumberParser.
		if (index == 0) {
			this.duration = NumberParser.parseLong(value);
		} else if (index == 1) {
			this.flow = NumberParser.parseLong(value);
		} else if (index == 2) {
			this.outType = NumberParser.parseInt(value);
		}
	}

}
