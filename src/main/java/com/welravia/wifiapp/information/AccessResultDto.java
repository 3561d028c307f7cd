/*
 * Holds one access record of eleven integer and string fields and exposes it through index-based
 * property access. The count, info, get and set methods share one fixed order of indices 0 to 10:
 * getPropertyInfo names index i, getProperty reads it and setProperty writes it. A new field must
 * go into all four methods at the same index, and the count must be raised to match. Integer
 * fields are filled through NumberParser and string fields through toString, while the typed
 * getters and setters bypass the index mapping entirely.
 */
package com.welravia.wifiapp.information;

import unnamed.KvmSerializable;
import unnamed.PropertyInfo;

import com.welravia.wifiapp.util.NumberParser;

public class AccessResultDto implements KvmSerializable {
	public static Class classRef = AccessResultDto.class;

	private Integer accountId;
	private String app;
	private Integer fault;
	private Integer id;
	private String ip;
	private String mac;
	private String model;
	private Integer success;
	private String time;
	private Integer total;
	private Integer type;

	public final Integer getAccountId() {
		return accountId;
	}

	public final void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public final String getApp() {
		return app;
	}

	public final void setApp(String app) {
		this.app = app;
	}

	public final Integer getFault() {
		return fault;
	}

	public final void setFault(Integer fault) {
		this.fault = fault;
	}

	public final Integer getId() {
		return id;
	}

	public final void setId(Integer id) {
		this.id = id;
	}

	public final String getIp() {
		return ip;
	}

	public final void setIp(String ip) {
		this.ip = ip;
	}

	public final String getMac() {
		return mac;
	}

	public final void setMac(String mac) {
		this.mac = mac;
	}

	public final String getModel() {
		return model;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final Integer getSuccess() {
		return success;
	}

	public final void setSuccess(Integer success) {
		this.success = success;
	}

	public final String getTime() {
		return time;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	public final Integer getTotal() {
		return total;
	}

	public final void setTotal(Integer total) {
		this.total = total;
	}

	public final Integer getType() {
		return type;
	}

	public final void setType(Integer type) {
		this.type = type;
	}

	@Override
	public final int getPropertyCount() {
		// Must equal the number of indices handled below (0 to 10). A larger count would make
		// getProperty return null and leave getPropertyInfo's argument untouched for each extra
		// index.
		return 11;
	}

	@Override
	public final void setProperty(int i, Object value) {
		// A null value leaves the field at whatever it held before, so setProperty can never clear
		// a field back to null; only the typed setter can.
		if (value == null)
			return;

		// The index order matches getProperty and getPropertyInfo. For example, setProperty(7,
		// "3") passes "3" to NumberParser and stores the result in success, and setProperty(8, x)
		// stores x.toString() in time. Any index outside 0 to 10 is silently ignored.
		if (i == 0) {
			this.accountId = NumberParser.parseInt(value);
		} else if (i == 1) {
			this.app = value.toString();
		} else if (i == 2) {
			this.fault = NumberParser.parseInt(value);
		} else if (i == 3) {
			this.id = NumberParser.parseInt(value);
		} else if (i == 4) {
			this.ip = value.toString();
		} else if (i == 5) {
			this.mac = value.toString();
		} else if (i == 6) {
			this.model = value.toString();
		} else if (i == 7) {
			this.success = NumberParser.parseInt(value);
		} else if (i == 8) {
			this.time = value.toString();
		} else if (i == 9) {
			this.total = NumberParser.parseInt(value);
		} else if (i == 10) {
			this.type = NumberParser.parseInt(value);
		}
	}

	@Override
	public final Object getProperty(int i) {
		if (i == 0)
			return this.accountId;
		else if (i == 1)
			return this.app;
		else if (i == 2)
			return this.fault;
		else if (i == 3)
			return this.id;
		else if (i == 4)
			return this.ip;
		else if (i == 5)
			return this.mac;
		else if (i == 6)
			return this.model;
		else if (i == 7)
			return this.success;
		else if (i == 8)
			return this.time;
		else if (i == 9)
			return this.total;
		else if (i == 10)
			return this.type;

		// An index outside 0 to 10 returns null, the same result as a field that was never set, so
		// callers cannot tell the two cases apart.
		return null;
	}

	@Override
	public final void getPropertyInfo(int i, PropertyInfo fieldInfo) {
		// Every index gets the same namespace and only the type and name differ. An index outside
		// 0 to 10 leaves fieldInfo exactly as the caller passed it in.
		if (i == 0) {
			fieldInfo.type = PropertyInfo.INTEGER_CLASS;
			fieldInfo.name = "accountId";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 1) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "app";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 2) {
			fieldInfo.type = PropertyInfo.INTEGER_CLASS;
			fieldInfo.name = "fault";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 3) {
			fieldInfo.type = PropertyInfo.INTEGER_CLASS;
			fieldInfo.name = "id";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 4) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "ip";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 5) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "mac";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 6) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "model";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 7) {
			fieldInfo.type = PropertyInfo.INTEGER_CLASS;
			fieldInfo.name = "success";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 8) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "time";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 9) {
			fieldInfo.type = PropertyInfo.INTEGER_CLASS;
			fieldInfo.name = "total";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 10) {
			fieldInfo.type = PropertyInfo.INTEGER_CLASS;
			fieldInfo.name = "type";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		}
	}

}
