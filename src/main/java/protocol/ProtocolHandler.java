package protocol;

import java.io.DataInputStream;

import network.session.UserSession;

/**
 * 协议处理接口
 */
public interface ProtocolHandler {
	
	/**
	 * 处理玩家发送的协议包
	 * @param user
	 * @param in
	 */
	void handlePacket(UserSession user,DataInputStream in);
	/**
	 * Sends the session its network key; each implementation decides the content.
	 */
	void sendNetKey(UserSession user);
}
