package com.welravia.wifiapp.communiction;

public final class RecordsResult extends LoginResponse {


    @Override
    public final boolean parse(String response) {
        return false;
    }
}
