package com.ralvanex.mobiett.models.oldModels;

/**
 * Plain data holder with public user id, id, title and body fields and a no-argument constructor.
 */
public class Post {
	public int    userId;
	public int    id;
	public String title;
	public String body;

	public Post() {
	}
}
