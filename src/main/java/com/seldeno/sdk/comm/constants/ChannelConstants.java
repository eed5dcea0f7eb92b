package com.seldeno.sdk.comm.constants;

/**
 * The distribution channels an app may name in its AGG_CHANNEL meta-data; any other reads as
 * OTHER.
 */
public final class ChannelConstants {

	public static final String[] channels = {"HUAWEI", "XIAOMI", "OPPO", "VIVO", "TENCENT", "BAIDU", "360", "GOOGLE"};
}
