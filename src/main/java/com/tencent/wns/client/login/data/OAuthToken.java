/*
 * A token with a creation time and a lifetime in milliseconds, written as token#createTime#ttl by
 * toString and parsed back by the one-string constructor. The expiry checks compare elapsed
 * wall-clock time with a lifetime.
 */
package com.tencent.wns.client.login.data;

import myobfuscated.dz;

public class OAuthToken implements Cloneable
{
	public String token;
	public long createTime;
	public long ttl;
	public transient long expireTime;
	
	
	public OAuthToken( String token, long ttl )
	{
		this(token, ttl, System.currentTimeMillis() );
	}
	/**
	 * @param ttl		mSeconds
	 */
	public OAuthToken( String token, long ttl, long createTime )
	{
		this.token = token;
		this.ttl = ttl;
		this.createTime = createTime;
	}
	
	public OAuthToken(String str )
	{
		// Only exactly three fields are taken, as in abc#1000#5000. Any other count, such as a
		// token containing #, leaves token null and both times 0, which isExpired then reports as
		// expired.
		String [] _s = str.split("#");
		if( _s.length == 3 )
		{
			this.token = _s[0];
			this.createTime = Long.parseLong(_s[1]);
			this.ttl = Long.parseLong(_s[2]);
		}
	}
	
	public boolean isExpired()
	{
		dz.a("OAuthToken", "ttl="+ttl+",System.currentTimeMillis()="+System.currentTimeMillis()
				+", createTime="+createTime + ",ttl="+ttl);
		// Expired once the elapsed time reaches ttl: a token created at 1000 with ttl 5000 expires
		// at 6000.
		return System.currentTimeMillis() - createTime >= ttl;
	}
	public boolean isExpired(long timeMseconds)
	{
		return System.currentTimeMillis() - createTime >= timeMseconds;
	}
	
	public String toSimpleString()
	{
		StringBuilder br = new StringBuilder();
		// Writes the token's length in place of the token, so the constructor cannot rebuild the
		// token from this text.
		br.append(token==null?0:token.length()).append("#").append(createTime).append("#").append(ttl);
		return br.toString();
	}
	
	@Override
	public String toString()
	{
		StringBuilder br = new StringBuilder();
		br.append(token).append("#").append(createTime).append("#").append(ttl);
		return br.toString();
	}
}
