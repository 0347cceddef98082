package com.obranex.launcher.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 基础埋点事件属性
 *
 * @param <T> 日志内容类型
 */
@Data
public class BaseEventTrackDto<T> {

	/**
	 *  应用渠道id
	 */
	@JsonProperty("channelid")
	protected String channel;

	/**
	 * 工作室包名
	 */
	@JsonProperty("studiopacketname")
	protected String packageName;

	/**
	 * 用户帐号ID
	 */
	@JsonProperty("sso_id")
	protected String sso;

	/**
	 * 用户唯一id
	 */
	@JsonProperty("pd_uid")
	protected String userId;

	/**
	 * 设备的唯一ID
	 */
	@JsonProperty("pd_device_id")
	protected String device;

	/**
	 * 日志运行的环境
	 */
	@JsonProperty("launcher_currenv")
	protected String environment;

	/**
	 * 当前launcher版本
	 */
	@JsonProperty("launcher_version")
	protected String version;

	/**
	 * 账号来源
	 */
	@JsonProperty("account_source")
	protected String source;

	/**
	 * 钱包地址
	 */
	@JsonProperty("wallet_address")
	protected String wallet;

	/**
	 * 设备时间戳
	 */
	@JsonProperty("pd_device_timestamp")
	protected Long timestamp;

	/**
	 * 所在时区
	 */
	@JsonProperty("pd_timezone")
	protected String timezone;

	/**
	 * 设备CPU型号
	 */
	@JsonProperty("cpu_type")
	protected String cpu;

	/**
	 * 设备GPU型号
	 */
	@JsonProperty("gpu_type")
	protected String gpu;

	/**
	 * 设备主板型号
	 */
	@JsonProperty("mainboard_type")
	protected String mainBoard;

	/**
	 * 硬盘
	 */
	@JsonProperty("harddisk_info")
	protected String hardDisk;

	/**
	 * 内存
	 */
	@JsonProperty("memorychip")
	protected String memory;

	/**
	 * 当前分辨率
	 */
	@JsonProperty("pd_resolution")
	protected String resolution;

	/**
	 * 日志内容
	 */
	@JsonProperty("log")
	protected T log;

}
