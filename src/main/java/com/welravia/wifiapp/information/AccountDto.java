/*
 * Carries one account received from a web service through a key-value serializer that addresses
 * fields by index 0 to 15. getPropertyInfo gives each index a wire name, type and namespace.
 * getProperty reads the field at an index, and setProperty writes one, converting numbers through
 * NumberParser. getPropertyCount tells the serializer to walk all 16. Index 13 holds a nested list
 * of further accounts, each rebuilt by feeding its properties by position into a new AccountDto,
 * so adding a field means changing the count and all three index methods together.
 */
package com.welravia.wifiapp.information;

import java.util.ArrayList;
import java.util.List;

import com.welravia.wifiapp.util.NumberParser;

import unnamed.KvmSerializable;
import unnamed.PropertyInfo;
import unnamed.SoapMethod;

/**
 * 账号信息
 * 
 */
public class AccountDto implements KvmSerializable {

	public AccountDto() {
	}

	/**
	 * 对象类型信息
	 */
	public static Class selfClass = AccountDto.class;

	// 私有属性---------------------------------------------------------//
	private Integer accPoolId;
	private String account;
	private Integer accountId;
	private Integer appId;
	private Integer canUsedNum;
	private Double duration;
	private Integer effectFlag;
	private Double flow;
	private String insertDate;
	private Integer isBelonged;
	private Integer isUsed;
	private String password;
	private Integer poolId;
	/**
	 * Raw list of AccountDto built by setProperty at index 13. It stays null until a non-empty
	 * list arrives.
	 */
	private List publicAccount;
	private Integer type;
	private String updateDate;

	// 属性操作方法------------------------------------------------------//

	public final Integer getAccountId() {
		return accountId;
	}

	public final void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public final String getAccount() {
		return account;
	}

	public final void setAccount(String account) {
		this.account = account;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final Integer getIsUsed() {
		return isUsed;
	}

	public final void setIsUsed(Integer isUsed) {
		this.isUsed = isUsed;
	}

	public final String getUpdateDate() {
		return updateDate;
	}

	/**
	 * Returns the same list object that setProperty built.
	 */
	public final List getPublicAccount() {
		return publicAccount;
	}

	// 重载接口方法------------------------------------------------------//

	/**
	 * 获取属性值
	 */
	@Override
	public final Object getProperty(int index) {
		// Any index outside 0 to 15 gives null.
		if (index == 0) {
			return this.accPoolId;
		} else if (index == 1) {
			return this.account;
		} else if (index == 2) {
			return this.accountId;
		} else if (index == 3) {
			return this.appId;
		} else if (index == 4) {
			return this.canUsedNum;
		} else if (index == 5) {
			return this.duration;
		} else if (index == 6) {
			return this.effectFlag;
		} else if (index == 7) {
			return this.flow;
		} else if (index == 8) {
			return this.insertDate;
		} else if (index == 9) {
			return this.isBelonged;
		} else if (index == 10) {
			return this.isUsed;
		} else if (index == 11) {
			return this.password;
		} else if (index == 12) {
			return this.poolId;
		}else if (index == 13) {
			return this.publicAccount;
		} else if (index == 14) {
			return this.type;
		} else if (index == 15) {
			return this.updateDate;
		}
		return null;
	}

	/**
	 * 获取属性总数
	 */
	@Override
	public final int getPropertyCount() {
		// Must equal the number of index branches in getProperty, getPropertyInfo and setProperty.
		return 16;
	}

	/**
	 * 获取属性信息
	 */
	@Override
	public final void getPropertyInfo(int index, PropertyInfo info) {
		// Some wire names differ from field names: indexes 0, 4 and 12 use acc_pool_id,
		// can_used_num and pool_id. An index outside 0 to 15 leaves info untouched.
		if (index == 0) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "acc_pool_id";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 1) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "account";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 2) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "accountId";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 3) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "appId";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 4) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "can_used_num";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 5) {
			// duration and flow are declared with Double.class rather than a PropertyInfo
			// constant.
			info.type = Double.class;
			info.name = "duration";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 6) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "effectFlag";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 7) {
			info.type = Double.class;
			info.name = "flow";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 8) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "insertDate";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 9) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "isBelonged";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 10) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "isUsed";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 11) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "password";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 12) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "pool_id";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		}  else if (index == 13) {
			info.type = AccountDto.selfClass;
			info.name = "publicAccount";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 14) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "type";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		} else if (index == 15) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "updateDate";
			info.namespace = "http://dto.webservice.wifi.ffcs.cn";
		}
	}

	/**
	 * 设置属性值
	 */
	@Override
	public final void setProperty(int index, Object value) {
		// A null value is ignored, so a field missing from the payload keeps its earlier value
		// instead of being cleared.
		if (value == null) {
			return;
		}
		if (index == 0) {
			// Numeric fields go through NumberParser rather than a cast, so the value's runtime
			// type is not assumed here.
			this.accPoolId = NumberParser.parseInt(value);
		} else if (index == 1) {
			// Text fields take String.valueOf of whatever arrives.
			this.account = String.valueOf(value);
		} else if (index == 2) {
			this.accountId = NumberParser.parseInt(value);
		} else if (index == 3) {
			this.appId = NumberParser.parseInt(value);
		} else if (index == 4) {
			this.canUsedNum = NumberParser.parseInt(value);
		} else if (index == 5) {
			this.duration = NumberParser.parseDouble(value);
		} else if (index == 6) {
			this.effectFlag = NumberParser.parseInt(value);
		} else if (index == 7) {
			this.flow = NumberParser.parseDouble(value);
		} else if (index == 8) {
			this.insertDate = String.valueOf(value);
		} else if (index == 9) {
			this.isBelonged = NumberParser.parseInt(value);
		} else if (index == 10) {
			this.isUsed = NumberParser.parseInt(value);
		} else if (index == 11) {
			this.password = String.valueOf(value);
		} else if (index == 12) {
			this.poolId = NumberParser.parseInt(value);
		} else if (index == 13) {
			// The value must be of type SoapMethod, or the cast throws. An empty outer value leaves
			// publicAccount as it was. A non-empty one replaces it, even if every entry is
			// skipped.
			SoapMethod tempPublicAccount = (SoapMethod) value;
			if (tempPublicAccount != null) {
				int tempPublicAccountCount = tempPublicAccount.getPropertyCount();
				if (tempPublicAccountCount > 0) {
					this.publicAccount = new ArrayList();
					// Entries that are null or have no properties are skipped, so the list can be
					// shorter than the count, or even empty.
					for (int i = 0; i < tempPublicAccountCount; i++) {
						SoapMethod tempPublicAccountDto = (SoapMethod) tempPublicAccount.getProperty(i);
						if (tempPublicAccountDto != null) {
							int tempPublicAccountDtoCount = tempPublicAccountDto.getPropertyCount();
							if (tempPublicAccountDtoCount > 0) {
								AccountDto item = new AccountDto();
								// Inner property j lands at this class's index j, so the inner
								// payload must list its fields in getPropertyInfo order. A null
								// inner value is dropped by the null check, and an entry's own
								// index 13 nests again.
								for (int j = 0; j < tempPublicAccountDtoCount; j++) {
								item.setProperty(j, tempPublicAccountDto.getProperty(j));
								}
								this.publicAccount.add(item);
							}
						}
					}
				}
			}
		} else if (index == 14) {
			this.type = NumberParser.parseInt(value);
		} else if (index == 15) {
			this.updateDate = String.valueOf(value);
		}
	}
}
