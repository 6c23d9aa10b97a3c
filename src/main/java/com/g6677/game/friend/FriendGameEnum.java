package com.g6677.game.friend;

/**
 * 联盟游戏列表: each friend game's package name and the type the game script knows it by.
 */
public enum FriendGameEnum {
	/**
	 * The fallback of getEnumByType for unknown types; its empty package name names no app.
	 */
	NULL_APP("", 0),
	FRIEND_GAME_1("com.example.friendgame1", 1),
	FRIEND_GAME_2("com.example.friendgame2", 2);

	private final String packageName;
	private final int type;

	FriendGameEnum(String packageName, int type) {
		this.packageName = packageName;
		this.type = type;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getType() {
		return type;
	}

	/** The game of that type, or NULL_APP when none has it. */
	public static FriendGameEnum getEnumByType(int type) {
		// The first match wins, so of two entries with the same type the later one is never found.
		for (FriendGameEnum fge : values()) {
			if (fge.type == type) {
				return fge;
			}
		}
		return NULL_APP;
	}
}
