/*
 * Wraps seven remote SOAP operations as static calls that send account, login, GPS, heartbeat,
 * logoff and log data and return typed results. Each method builds a SoapMethod of named, typed
 * SoapProperty parameters and puts it in a UTF-8 SoapEnvelope with the DTO type mappings it needs.
 * It then sends the envelope through an HttpTransport aimed at ServerUrls.getServiceUrl() and
 * turns envelope.getResponse() into the return value. All calls share the static sessionCookie,
 * sent as a Cookie header and replaced from set-cookie response headers. Parser, I/O and SOAP
 * fault errors are rethrown as FFCSException, with the inputs as JSON in most messages.
 */
package com.welravia.wifiapp.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.welravia.wifiapp.communiction.ServerUrls;
import com.welravia.wifiapp.information.AccessResultDto;
import com.welravia.wifiapp.information.AccountDto;
import com.welravia.wifiapp.information.ApAnalysisDto;
import com.welravia.wifiapp.information.FlowStatDto;
import com.welravia.wifiapp.information.LogDto;
import unnamed.GpsData;
import unnamed.HeaderProperty;
import unnamed.HttpTransport;
import unnamed.SoapEnvelope;
import unnamed.SoapFault;
import unnamed.SoapMethod;
import unnamed.SoapProperty;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 调用WiFi webService
 */
public final class WifiWebServiceClient {
    /**
     * Returns the raw value of the last set-cookie header captured by any call, or whatever
     * setSessionCookie stored; it stays null until one of these happens.
     */
    public static String getSessionCookie() {
        return sessionCookie;
    }
    /**
     * Lets callers seed, restore or clear the shared session; storing null or an empty string
     * stops every later call from sending a Cookie header.
     */
    public static void setSessionCookie(String sessionCookie) {
        WifiWebServiceClient.sessionCookie = sessionCookie;
    }
    /**
     * Shared by every call in the process. Each set-cookie header overwrites it whole rather than
     * merging into it, so when a response carries several such headers, only the last one in the
     * list is kept.
     */
    private static String sessionCookie = null;
    /**
     * Sent as the SdkVersion parameter by distributeAccount and reportLoginLog, and copied into
     * distributeAccount's error message.
     */
    private static String sdkVersion = "1.0.13";
    /**
     * 分发帐号信息
     */
    public static AccountDto distributeAccount(String appKey, long soLastTime, String ip, String mac)
            throws FFCSException {
        // Stays null when the server sends no result, so callers must handle a null AccountDto.
        AccountDto response = null;
        // 请求方法名
        SoapMethod request = new SoapMethod(
                "http://webservice.wifi.vendor.example/", "distributeNew");
        // 添加参数
        SoapProperty propertyAppKey = new SoapProperty();
        // Each parameter gets an explicit wire type and element name; the names must match what
        // the remote distributeNew operation reads.
        propertyAppKey.setType(SoapProperty.stringType);
        propertyAppKey.setName("appKey");
        propertyAppKey.setValue(appKey);
        request.addProperty(propertyAppKey);

        SoapProperty propertysoLastTime = new SoapProperty();
        // Typed as long so soLastTime goes out as a long value rather than a string.
        propertysoLastTime.setType(SoapProperty.longType);
        propertysoLastTime.setName("soLastTime");
        propertysoLastTime.setValue(soLastTime);
        request.addProperty(propertysoLastTime);

        SoapProperty propertySdkversion = new SoapProperty();
        propertySdkversion.setType(SoapProperty.stringType);
        propertySdkversion.setName("SdkVersion");
        propertySdkversion.setValue(sdkVersion);
        request.addProperty(propertySdkversion);

        SoapProperty propertyip = new SoapProperty();
        propertyip.setType(SoapProperty.stringType);
        propertyip.setName("ip");
        propertyip.setValue(ip);
        request.addProperty(propertyip);

        SoapProperty propertyMac = new SoapProperty();
        propertyMac.setType(SoapProperty.stringType);
        propertyMac.setName("mac");
        propertyMac.setValue(mac);
        request.addProperty(propertyMac);

        // 创建序列化的SOAP请求
        SoapEnvelope envelope = new SoapEnvelope();
        // .Net服务设置为false，Java服务设置为true
        envelope.dotNet = false;
        // 设置SOAP的请求内容
        envelope.request = request;
        // 设置发送的编码格式
        envelope.encoding = "UTF-8";
        // 设置请求的参数
        envelope.request = request;
        // 内部类的映射
        envelope.addMapping("http://dto.webservice.wifi.vendor.example", "Account",
                AccountDto.selfClass);
        // Adapters are registered on this envelope instance only. Every call builds a fresh
        // envelope, so any method that needs an adapter must register it again, as reportGps does.
        new DoubleAdapter().register(envelope);
        // 创建请求
        HttpTransport ht = new HttpTransport(ServerUrls.getServiceUrl());
        ht.debug = true;
        // Used only to build error messages. ip and soLastTime are left out. WriteMapNullValue
        // keeps null entries, so a null mac still appears as "mac":null, and key order follows
        // HashMap iteration.
        Map<String, Object> exArg = new HashMap<String, Object>();
        exArg.put("appKey", appKey);
        exArg.put("SdkVersion", sdkVersion);
        exArg.put("mac", mac);
        try {
            // Built for each call. The Cookie header is added only when a non-empty cookie is
            // held, so the very first request of a session goes out without one.
            List<HeaderProperty> requestHeaders = new LinkedList<HeaderProperty>();
            if(sessionCookie != null && sessionCookie.length() > 0)
                requestHeaders.add(new HeaderProperty("Cookie", sessionCookie));
            // The SOAP action passed here is the service namespace followed by the operation name;
            // every method in this class follows that pattern.
            List<HeaderProperty> responseHeaders = ht.call(
                    "http://webservice.wifi.vendor.example/distributeNew", envelope, requestHeaders);
            // Header names are compared case-insensitively and nameless headers are skipped; each
            // match overwrites sessionCookie, so the last matching header wins.
            if(responseHeaders != null) {
                for(HeaderProperty header : responseHeaders) {
                    String key = header.getName();
                    if(key != null && key.equalsIgnoreCase("set-cookie")) {
                        sessionCookie = header.getValue();
                    }
                }
            }
            // The cast assumes a structured result. Any other response type throws
            // ClassCastException, which none of the catch blocks below wrap.
            SoapMethod res = (SoapMethod) envelope.getResponse();
            if (res != null) {
                response = new AccountDto();
                // The loop runs over AccountDto's own property count and copies by index. The
                // server's fields must therefore arrive in the same positional order as
                // AccountDto's property indices.
                int count = response.getPropertyCount();
                for (int i = 0; i < count; i++) {
                    response.setProperty(i, res.getProperty(i));
                }
            }
            return response;
        } catch (XmlPullParserException e) {
            // Malformed response XML ends up here. The message holds the exArg JSON plus the
            // cause's message; unlike the two branches below, no stack trace is printed.
            throw new FFCSException("分发账号信息异常\n" + JSON.toJSONString(exArg, SerializerFeature.WriteMapNullValue) + "\n"
                    + e.getMessage(), e);
        } catch (IOException e) {
            // I/O failures such as an unreachable server are printed and then wrapped with the
            // same message format.
            e.printStackTrace();
            throw new FFCSException("分发账号信息异常\n" + JSON.toJSONString(exArg, SerializerFeature.WriteMapNullValue) + "\n"
                    + e.getMessage(), e);
        } catch (SoapFault e) {
            e.printStackTrace();
            throw new FFCSException("分发账号信息异常\n" + JSON.toJSONString(exArg, SerializerFeature.WriteMapNullValue) + "\n"
                    + e.getMessage(), e);
        }
    }

    /**
     * 上报客户端登陆信息
     */
    public static String reportLoginRecord(ApAnalysisDto record)
            throws FFCSException {
        // Stays null when the server sends no result.
        String response = null;
        // 请求方法名
        SoapMethod request = new SoapMethod(
                "http://webservice.wifi.vendor.example/", "loginRecord");
        // 添加参数
        SoapProperty propertyRecord = new SoapProperty();
        // Typed with the DTO class and given the DTO namespace so the record is serialized as a
        // complex element; the mapping below ties the wire type "LoginRecord" to that same class.
        propertyRecord.setType(ApAnalysisDto.classRef);
        propertyRecord.setName("record");
        propertyRecord.setNamespace("http://dto.webservice.wifi.vendor.example");
        propertyRecord.setValue(record);
        request.addProperty(propertyRecord);

        // 创建序列化的SOAP请求
        SoapEnvelope envelope = new SoapEnvelope();
        // .Net服务设置为false，Java服务设置为true
        envelope.dotNet = false;
        // 设置SOAP的请求内容
        envelope.request = request;
        // 设置发送的编码格式
        envelope.encoding = "UTF-8";
        // 设置请求的参数
        envelope.request = request;
        // 内部类的映射
        envelope.addMapping("http://dto.webservice.wifi.vendor.example", "LoginRecord",
                ApAnalysisDto.classRef);
        // 创建请求
        HttpTransport ht = new HttpTransport(ServerUrls.getServiceUrl());
        ht.debug = true;
        try {
            List<HeaderProperty> requestHeaders = new LinkedList<HeaderProperty>();
            if(sessionCookie != null && sessionCookie.length() > 0)
                requestHeaders.add(new HeaderProperty("Cookie", sessionCookie));
            List<HeaderProperty> responseHeaders = ht.call(
                    "http://webservice.wifi.vendor.example/loginRecord", envelope, requestHeaders);
            if(responseHeaders != null) {
                for(HeaderProperty header : responseHeaders) {
                    String key = header.getName();
                    if(key != null && key.equalsIgnoreCase("set-cookie")) {
                        sessionCookie = header.getValue();
                    }
                }
            }
            // Any non-null result is returned as its toString() text, with no parsing.
            Object res = envelope.getResponse();
            if (res != null) {
                response = res.toString();
            }
            return response;
        } catch (XmlPullParserException e) {
            // The message carries the record as fastjson output but, unlike distributeAccount,
            // does not append the cause's message; the cause is still attached.
            throw new FFCSException("上报客户端登陆信息异常\n"
                    + JSON.toJSONString(record, SerializerFeature.WriteMapNullValue), e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FFCSException("上报客户端登陆信息异常\n"
                    + JSON.toJSONString(record, SerializerFeature.WriteMapNullValue), e);
        } catch (SoapFault e) {
            e.printStackTrace();
            throw new FFCSException("上报客户端登陆信息异常\n"
                    + JSON.toJSONString(record, SerializerFeature.WriteMapNullValue), e);
        }
    }

    /**
     * 上报终端AppUserId
     */
    public static boolean reportAppUserId(String appUserId)
            throws FFCSException {
        // Defaults to false, which is also returned when the server sends no result.
        boolean response = false;
        // 请求方法名
        SoapMethod request = new SoapMethod(
                "http://webservice.wifi.vendor.example/", "reportAppUserId");
        // 添加参数
        SoapProperty propertyRecord = new SoapProperty();
        // Sent as a plain string element named appuserid, with no namespace or type mapping
        // needed.
        propertyRecord.setType(SoapProperty.stringType);
        propertyRecord.setName("appuserid");
        propertyRecord.setValue(appUserId);
        request.addProperty(propertyRecord);

        // 创建序列化的SOAP请求
        SoapEnvelope envelope = new SoapEnvelope();
        // .Net服务设置为false，Java服务设置为true
        envelope.dotNet = false;
        // 设置SOAP的请求内容
        envelope.request = request;
        // 设置发送的编码格式
        envelope.encoding = "UTF-8";
        // 设置请求的参数
        envelope.request = request;
        // 创建请求
        HttpTransport ht = new HttpTransport(ServerUrls.getServiceUrl());
        ht.debug = true;
        try {
            List<HeaderProperty> requestHeaders = new LinkedList<HeaderProperty>();
            if(sessionCookie != null && sessionCookie.length() > 0)
                requestHeaders.add(new HeaderProperty("Cookie", sessionCookie));
            List<HeaderProperty> responseHeaders = ht.call(
                    "http://webservice.wifi.vendor.example/reportAppUserId", envelope, requestHeaders);
            if(responseHeaders != null) {
                for(HeaderProperty header : responseHeaders) {
                    String key = header.getName();
                    if(key != null && key.equalsIgnoreCase("set-cookie")) {
                        sessionCookie = header.getValue();
                    }
                }
            }
            Object res = envelope.getResponse();
            if (res != null) {
                // Boolean.parseBoolean yields true only for "true" in any case. For example,
                // "TRUE" gives true, while "1" or "ok" give false.
                response = Boolean.parseBoolean(res.toString());
            }
            return response;
        } catch (XmlPullParserException e) {
            // fastjson encodes a plain string as a quoted JSON string; for example abc becomes
            // "abc" with the quotes, and null becomes null.
            throw new FFCSException("上报appuserid数据信息异常\n"
                    + JSON.toJSONString(appUserId, SerializerFeature.WriteMapNullValue), e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FFCSException("上报appuserid数据信息异常\n"
                    + JSON.toJSONString(appUserId, SerializerFeature.WriteMapNullValue), e);
        } catch (SoapFault e) {
            e.printStackTrace();
            throw new FFCSException("上报appuserid数据信息异常\n"
                    + JSON.toJSONString(appUserId, SerializerFeature.WriteMapNullValue), e);
        }
    }

    /**
     * 上报客户端的gps数据
     */
    public static boolean reportGps(GpsData gpsData) throws FFCSException {
        boolean response = false;
        // 请求方法名
        SoapMethod request = new SoapMethod(
                "http://webservice.wifi.vendor.example/", "reportGps");
        // 添加参数
        SoapProperty propertygpsData = new SoapProperty();
        // GpsData is sent as a complex element in the DTO namespace, under the element name "data"
        // and the wire type "GpsData" mapped below.
        propertygpsData.setType(GpsData.classRef);
        propertygpsData.setName("data");
        propertygpsData.setNamespace("http://dto.webservice.wifi.vendor.example");
        propertygpsData.setValue(gpsData);
        request.addProperty(propertygpsData);
        // 创建序列化的SOAP请求
        SoapEnvelope envelope = new SoapEnvelope();
        // .Net服务设置为false，Java服务设置为true
        envelope.dotNet = false;
        // 设置SOAP的请求内容
        envelope.request = request;
        // 设置发送的编码格式
        envelope.encoding = "UTF-8";
        // 设置请求的参数
        envelope.request = request;
        // 内部类的映射
        envelope.addMapping("http://dto.webservice.wifi.vendor.example", "GpsData",
                GpsData.classRef);
        // Both adapters go on this envelope. distributeAccount registers only DoubleAdapter, and
        // the other methods register neither.
        new DoubleAdapter().register(envelope);
        new FloatAdapter().register(envelope);
        // 创建请求
        HttpTransport ht = new HttpTransport(ServerUrls.getServiceUrl());
        ht.debug = true;
        try {
            List<HeaderProperty> requestHeaders = new LinkedList<HeaderProperty>();
            if(sessionCookie != null && sessionCookie.length() > 0)
                requestHeaders.add(new HeaderProperty("Cookie", sessionCookie));
            List<HeaderProperty> responseHeaders = ht.call(
                    "http://webservice.wifi.vendor.example/reportGps", envelope, requestHeaders);
            if(responseHeaders != null) {
                for(HeaderProperty header : responseHeaders) {
                    String key = header.getName();
                    if(key != null && key.equalsIgnoreCase("set-cookie")) {
                        sessionCookie = header.getValue();
                    }
                }
            }
            Object res = envelope.getResponse();
            if (res != null) {
                response = Boolean.parseBoolean(res.toString());
            }
            return response;
        } catch (XmlPullParserException e) {
            throw new FFCSException("上报客户端的gps数据信息异常\n"
                    + JSON.toJSONString(gpsData, SerializerFeature.WriteMapNullValue), e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FFCSException("上报客户端的gps数据信息异常\n"
                    + JSON.toJSONString(gpsData, SerializerFeature.WriteMapNullValue), e);
        } catch (SoapFault e) {
            e.printStackTrace();
            throw new FFCSException("上报客户端的gps数据信息异常\n"
                    + JSON.toJSONString(gpsData, SerializerFeature.WriteMapNullValue), e);
        }
    }

    /**
     * 发送心跳
     */
    public static Integer sendHeartBeat(long duration, long flow)
            throws FFCSException {
        // Integer.MIN_VALUE is returned when the server sends no result. A server reply of that
        // exact value cannot be told apart from an empty one.
        Integer response = Integer.MIN_VALUE;
        // 请求方法名
        SoapMethod request = new SoapMethod(
                "http://webservice.wifi.vendor.example/", "heartBeat");
        // 添加参数
        SoapProperty propertyduration = new SoapProperty();
        propertyduration.setType(SoapProperty.longType);
        propertyduration.setName("duration");
        propertyduration.setValue(duration);
        request.addProperty(propertyduration);

        SoapProperty propertyflow = new SoapProperty();
        propertyflow.setType(SoapProperty.longType);
        propertyflow.setName("flow");
        propertyflow.setValue(flow);
        request.addProperty(propertyflow);

        // 创建序列化的SOAP请求
        SoapEnvelope envelope = new SoapEnvelope();
        // .Net服务设置为false，Java服务设置为true
        envelope.dotNet = false;
        // 设置SOAP的请求内容
        envelope.request = request;
        // 设置发送的编码格式
        envelope.encoding = "UTF-8";
        // 设置请求的参数
        envelope.request = request;
        // 创建请求
        HttpTransport ht = new HttpTransport(ServerUrls.getServiceUrl());
        ht.debug = true;
        Map<String, Object> exArg = new HashMap<String, Object>();
        // duration and flow are autoboxed to Long for the error JSON, e.g.
        // {"duration":60,"flow":1024} in HashMap order.
        exArg.put("duration", duration);
        exArg.put("flow", flow);
        try {
            List<HeaderProperty> requestHeaders = new LinkedList<HeaderProperty>();
            if(sessionCookie != null && sessionCookie.length() > 0)
                requestHeaders.add(new HeaderProperty("Cookie", sessionCookie));
            List<HeaderProperty> responseHeaders = ht.call(
                    "http://webservice.wifi.vendor.example/heartBeat", envelope, requestHeaders);
            if(responseHeaders != null) {
                for(HeaderProperty header : responseHeaders) {
                    String key = header.getName();
                    if(key != null && key.equalsIgnoreCase("set-cookie")) {
                        sessionCookie = header.getValue();
                    }
                }
            }
            Object res = envelope.getResponse();
            if (res != null) {
                // For example, "30" parses to 30. Non-numeric text throws NumberFormatException,
                // which is not one of the caught types and so escapes unwrapped.
                response = Integer.parseInt(res.toString());
            }
            return response;
        } catch (XmlPullParserException e) {
            throw new FFCSException("心跳异常\n"
                    + JSON.toJSONString(exArg, SerializerFeature.WriteMapNullValue), e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FFCSException("心跳异常\n"
                    + JSON.toJSONString(exArg, SerializerFeature.WriteMapNullValue), e);
        } catch (SoapFault e) {
            e.printStackTrace();
            throw new FFCSException("心跳异常\n"
                    + JSON.toJSONString(exArg, SerializerFeature.WriteMapNullValue), e);
        }
    }

    /**
     * 登出
     */
    public static boolean logoff(FlowStatDto flowstat) throws FFCSException {
        // Defaults to false, which is also returned when the server sends no result.
        boolean response = false;
        // 请求方法名
        SoapMethod request = new SoapMethod(
                "http://webservice.wifi.vendor.example/", "logoff");
        // 添加参数
        SoapProperty propertyLogoffPo = new SoapProperty();
        // The FlowStatDto goes out under the element name consumptionpo and is mapped to the wire
        // type "ConsumptionPo" further down.
        propertyLogoffPo.setType(FlowStatDto.selfClass);
        propertyLogoffPo.setName("consumptionpo");
        propertyLogoffPo.setNamespace("http://dto.webservice.wifi.vendor.example");
        propertyLogoffPo.setValue(flowstat);
        request.addProperty(propertyLogoffPo);

        // 创建序列化的SOAP请求
        SoapEnvelope envelope = new SoapEnvelope();
        // .Net服务设置为false，Java服务设置为true
        envelope.dotNet = false;
        // 设置SOAP的请求内容
        envelope.request = request;
        // 设置发送的编码格式
        envelope.encoding = "UTF-8";
        // 设置请求的参数
        envelope.request = request;
        // 内部类的映射
        envelope.addMapping("http://dto.webservice.wifi.vendor.example",
                "ConsumptionPo", FlowStatDto.selfClass);
        // 创建请求
        HttpTransport ht = new HttpTransport(ServerUrls.getServiceUrl());
        ht.debug = true;
        try {
            List<HeaderProperty> requestHeaders = new LinkedList<HeaderProperty>();
            if(sessionCookie != null && sessionCookie.length() > 0)
                requestHeaders.add(new HeaderProperty("Cookie", sessionCookie));
            // The response headers returned by call are not read here, so sessionCookie keeps
            // whatever value it had before logoff.
            ht.call("http://webservice.wifi.vendor.example/logoff", envelope, requestHeaders);
            Object res = envelope.getResponse();
            if (res != null) {
                // Same rule as the other boolean calls: only a result of "true", in any case,
                // gives true.
                response = Boolean.parseBoolean(res.toString());
            }
            return response;
        } catch (XmlPullParserException e) {
            throw new FFCSException("登出异常\n"
                    + JSON.toJSONString(flowstat, SerializerFeature.WriteMapNullValue), e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FFCSException("登出异常\n"
                    + JSON.toJSONString(flowstat, SerializerFeature.WriteMapNullValue), e);
        } catch (SoapFault e) {
            e.printStackTrace();
            throw new FFCSException("登出异常\n"
                    + JSON.toJSONString(flowstat, SerializerFeature.WriteMapNullValue), e);
        }
    }

    /**
     * 上报日志和终端登陆信息
     */
    public static boolean reportLoginLog(List<LogDto> logList,
                                         List<AccessResultDto> loginList) throws FFCSException {
        // Returned unchanged as false on the early exit below and when the server sends no result.
        boolean response = false;
        try {
            // Returns false without any network call when both lists are null or empty; a single
            // non-empty list is enough to proceed.
            if ((null == logList || logList.size() == 0)
                    && (null == loginList || loginList.size() == 0)) {
                return false;
            }
            // 请求方法名
            SoapMethod request = new SoapMethod(
                    "http://webservice.wifi.vendor.example/", "reportLogin_log");

            // 添加参数
            SoapMethod propertytSoapMethodlogs = new SoapMethod(
                    "http://webservice.wifi.vendor.example/", "reportLogin_loglogs");
            // The two extra SoapMethods serve only as containers. They are wrapped below as the
            // "logs" and "logins" elements of the request.
            SoapMethod propertytSoapMethodlogins = new SoapMethod(
                    "http://webservice.wifi.vendor.example/", "reportLogin_loglogins");
            if (logList != null && logList.size() > 0) {
                for (LogDto logDto : logList) {
                    SoapProperty logObj = new SoapProperty();
                    logObj.setType(LogDto.selfClass);
                    // Element names are built from the id. For example, logId 7 gives
                    // "logdetail7", and two entries with the same id produce elements with the
                    // same name.
                    logObj.setName("logdetail" + logDto.getLogId());
                    logObj.setValue(logDto);
                    propertytSoapMethodlogs.addProperty(logObj);
                }
            }

            if (loginList != null && loginList.size() > 0) {
                for (AccessResultDto access : loginList) {
                    SoapProperty loginObj = new SoapProperty();
                    loginObj.setType(AccessResultDto.classRef);
                    // Same scheme for logins: an AccessResultDto with id 12 becomes
                    // "logindetail12".
                    loginObj.setName("logindetail" + access.getId());
                    loginObj.setValue(access);
                    propertytSoapMethodlogins.addProperty(loginObj);
                }
            }

            // Both container elements are added even when one list is empty, so the server can
            // receive an empty logs or logins element.
            SoapProperty propertytSoapMethodlogsInfo = new SoapProperty();
            propertytSoapMethodlogsInfo.setType(SoapMethod.class);
            propertytSoapMethodlogsInfo.setName("logs");
            propertytSoapMethodlogsInfo.setValue(propertytSoapMethodlogs);
            request.addProperty(propertytSoapMethodlogsInfo);

            SoapProperty propertytSoapMethodlogsInfos = new SoapProperty();
            propertytSoapMethodlogsInfos.setType(SoapMethod.class);
            propertytSoapMethodlogsInfos.setName("logins");
            propertytSoapMethodlogsInfos.setValue(propertytSoapMethodlogins);
            request.addProperty(propertytSoapMethodlogsInfos);

            // SdkVersion is added after the two containers, making it the third child of the
            // request.
            SoapProperty propertySdkversion = new SoapProperty();
            propertySdkversion.setType(SoapProperty.stringType);
            propertySdkversion.setName("SdkVersion");
            propertySdkversion.setValue(sdkVersion);
            request.addProperty(propertySdkversion);

            // 创建序列化的SOAP请求
            SoapEnvelope envelope = new SoapEnvelope();
            // .Net服务设置为false，Java服务设置为true
            envelope.dotNet = false;
            // 设置SOAP的请求内容
            envelope.request = request;
            // 设置发送的编码格式
            envelope.encoding = "UTF-8";
            // 设置请求的参数
            envelope.request = request;
            // 内部类的映射
            envelope.addMapping("http://dto.webservice.wifi.vendor.example",
                    "LogDetail", LogDto.selfClass);
            // Both DTO types are registered because one request can carry log entries and login
            // entries together.
            envelope.addMapping("http://dto.webservice.wifi.vendor.example",
                    "LoginDetail", AccessResultDto.classRef);

            // 创建请求
            HttpTransport ht = new HttpTransport(ServerUrls.getServiceUrl());
            ht.debug = true;
            List<HeaderProperty> requestHeaders = new LinkedList<HeaderProperty>();
            if(sessionCookie != null && sessionCookie.length() > 0)
                requestHeaders.add(new HeaderProperty("Cookie", sessionCookie));
            // Unlike logoff, this call reads the response headers and refreshes the shared cookie.
            List<HeaderProperty> responseHeaders = ht.call(
                    "http://webservice.wifi.vendor.example/reportLogin_log", envelope, requestHeaders);
            if(responseHeaders != null) {
                for(HeaderProperty header : responseHeaders) {
                    String key = header.getName();
                    if(key != null && key.equalsIgnoreCase("set-cookie")) {
                        sessionCookie = header.getValue();
                    }
                }
            }
            Object res = envelope.getResponse();
            if (res != null) {
                response = Boolean.parseBoolean(res.toString());
            }
            return response;
        } catch (XmlPullParserException e) {
            // The try block wraps the whole method, including the early return. The messages here
            // hold only fixed text and the cause, not the lists.
            throw new FFCSException("上报日志和终端登陆信息异常", e);
        } catch (IOException e) {
            e.printStackTrace();
            // I/O failures are printed before wrapping, as in the other methods.
            throw new FFCSException("上报日志和终端登陆信息异常", e);
        } catch (SoapFault e) {
            e.printStackTrace();
            // SOAP faults returned by the server are printed and then wrapped with the same fixed
            // message.
            throw new FFCSException("上报日志和终端登陆信息异常", e);
        }
    }
}
