/*
 * Carries one log entry both to a web service, through the index-based serializer, and to the
 * local log table, through DbAdapter.insert. The serializer indexes 0 to 8 follow the alphabetical
 * order of the fields: app, ip, level, logId, mac, model, msg, tag, time. DbAdapter maps the same
 * getters onto the logColumns order instead, and the two orders do not depend on each other.
 * setProperty skips null values and converts level and logId through NumberParser.
 */
package com.welravia.wifiapp.information;

import unnamed.KvmSerializable;
import unnamed.PropertyInfo;

import com.welravia.wifiapp.util.NumberParser;

/**
 * 日志实体类
 * 
 */
public class LogDto implements KvmSerializable {

	public LogDto() {
	}

	/**
	 * 对象类型信息
	 */
	public static Class selfClass = LogDto.class;

	// 私有属性---------------------------------------------------------//
	private String app;
	/**
	 * The log table declares every inserted column not null, so DbAdapter.insert gets -1 when any
	 * field other than logId is null.
	 */
	private String ip;
	private String mac;
	private Integer level;
	/**
	 * Sent and received only by the serializer, under the name logid. DbAdapter.insert does not
	 * write it, and the table's id comes from autoincrement.
	 */
	private Integer logId;
	private String model;
	private String msg;
	private String tag;
	/**
	 * Kept as text and written unchanged into the log table's time column, unlike AccountRecord,
	 * whose Timestamp insert formats.
	 */
	private String time;

	public final String getIp() {
		return ip;
	}

	public final void setIp(String ip) {
		this.ip = ip;
	}

	public final String getModel() {
		return model;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final String getApp() {
		return app;
	}

	public final void setApp(String app) {
		this.app = app;
	}

	public final String getMac() {
		return mac;
	}

	public final void setMac(String mac) {
		this.mac = mac;
	}

	public final Integer getLogId() {
		return logId;
	}

	public final void setLogId(Integer logId) {
		this.logId = logId;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final String getMsg() {
		return msg;
	}

	public final void setMsg(String msg) {
		this.msg = msg;
	}

	public final Integer getLevel() {
		return level;
	}

	public final void setLevel(Integer level) {
		this.level = level;
	}

	public final String getTime() {
		return time;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	// 重载接口方法------------------------------------------------------//
	/**
	 * 获取属性值
	 */
	@Override
	public final Object getProperty(int index) {
		// Any index outside 0 to 8 gives null.
		if (index == 0) {
			return this.app;
		} else if (index == 1) {
			return this.ip;
		} else if (index == 2) {
			return this.level;
		} else if (index == 3) {
			return this.logId;
		} else if (index == 4) {
			return this.mac;
		} else if (index == 5) {
			return this.model;
		} else if (index == 6) {
			return this.msg;
		} else if (index == 7) {
			return this.tag;
		} else if (index == 8) {
			return this.time;
		}
		return null;
	}

	/**
	 * 获取属性总数
	 */
	@Override
	public final int getPropertyCount() {
		// Must match the nine index branches in getProperty, getPropertyInfo and setProperty.
		return 9;
	}

	/**
	 * 获取属性信息
	 */
	@Override
	public final void getPropertyInfo(int index, PropertyInfo info) {
		// Wire names equal the field names except at index 3, which uses logid.
		if (index == 0) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "app";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 1) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ip";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 2) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "level";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 3) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "logid";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 4) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "mac";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 5) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "model";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 6) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "msg";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 7) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "tag";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 8) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "time";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		}
	}

	/**
	 * 设置属性值
	 */
	@Override
	public final void setProperty(int index, Object value) {
		// A null value is ignored, leaving the field as it was.
		if (value == null) {
			return;
		}
		if (index == 0) {
			this.app = String.valueOf(value);
		} else if (index == 1) {
			this.ip = String.valueOf(value);
		} else if (index == 2) {
			// level and logId go through NumberParser, while the text fields take String.valueOf
			// of the value.
			this.level = NumberParser.parseInt(value);
		} else if (index == 3) {
			this.logId = NumberParser.parseInt(value);
		} else if (index == 4) {
			this.mac = String.valueOf(value);
		} else if (index == 5) {
			this.model = String.valueOf(value);
		} else if (index == 6) {
			this.msg = String.valueOf(value);
		} else if (index == 7) {
			this.tag = String.valueOf(value);
		} else if (index == 8) {
			this.time = String.valueOf(value);
		}
	}
}
