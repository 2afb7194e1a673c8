package com.galtedex.wewesdk;

public final class sdkMedia {
	//media type
	public static int MEDIA_TYPE_ONLY_AUDIO = 0x01;
	public static int MEDIA_TYPE_ONLY_VIDEO = 0x02;
	public static int MEDIA_TYPE_AUDIO_VIDEO = 0x03;
	
	//audio codec
	public static int AUDIO_CODEC_G729 = 18;          //g729
	public static int AUDIO_CODEC_GSM = 3;            //gsm
	public static int AUDIO_CODEC_ILBC = 112;         //ilbc
	public static int AUDIO_CODEC_OPUS = 113;         //opus
	
	//video codec
	public static int VIDEO_CODEC_H264 = 102;	   //h264
	public static int VIDEO_CODEC_H263 = 34;       //h263
	public static int VIDEO_CODEC_MPEG4 = 99;      //mpeg4
}
