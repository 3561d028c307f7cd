/*
 * Holds the account returned by the distribution call. The result counts as parsed only once a
 * non-null account is set, and parsing from text always reports false.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.information.AccountDto;

public final class DistributeResult extends LoginResponse {
    private AccountDto result;

    public final AccountDto getResult() {
        return this.result;
    }

    public final void setResult(AccountDto account) {
        this.result = account;

        if (this.result != null)
            this.setParsed(true);
    }

    @Override
    public final boolean parse(String response) {
        return false;
    }
}
