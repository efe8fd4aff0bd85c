/*
 * A sprite built with type byte 5 that carries only the given name.
 */
package app.ui;

import app.game.sprite.Sprite;

/**
 *  具名命令
 *
 */
public final class NamedCommand extends Sprite {
	
	/** 
	 *  构造具名命令，对原始精灵的区分主要在于具名
	 */
	public NamedCommand( String name ) {
		super( ( byte )5 );
		spriteName = name;
	}
}
