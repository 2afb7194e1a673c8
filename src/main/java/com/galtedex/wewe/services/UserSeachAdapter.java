/*
 * Adapts Smack's UserSearchManager to the IUserSearch binder interface and sends each search to
 * one fixed server.
 */
package com.galtedex.wewe.services;

import com.galtedex.wewe.services.aidl.IUserSearch;

import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.search.UserSearchManager;

public class UserSeachAdapter extends IUserSearch.Stub {
	
	private UserSearchManager searchManager;
	
	
	/**
	 * Leaves searchManager null, so searchUsers needs the other constructor.
	 */
	public UserSeachAdapter() {
	}
	
	public UserSeachAdapter(UserSearchManager searchManager) {
		this.searchManager=searchManager;
	}
	
	@Override
	public List<UserInfo> searchUsers(String argName, String argValue) {
		String server="test.com";
		try {
			// Each call fetches the server's form, answers one field and runs the search. An
			// XMPPException is printed and swallowed.
			Form form=searchManager.getSearchForm(server);
			Form answer=form.createAnswerForm();
			answer.setAnswer(argName, argValue);
			searchManager.getSearchResults(answer, server);
			
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return null;
	}

}
