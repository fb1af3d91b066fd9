package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The example client: reads the net key, sends one packet (packet id 0 and a UTF string) as
 * ServerHandler2 decodes it, and prints the answer it decrypts.
 * Usage: EchoClient host port text
 */
public class EchoClient {

	/** Reads the first packet, [length][key], which comes in plain. */
	public static int readKey(DataInputStream in) throws IOException {
		in.readShort();
		return in.readUnsignedByte();
	}

	/** Writes one packet: the length, its low byte masked, then the body in the chained XOR. */
	public static void writePacket(DataOutputStream out, int key, int packetId, String text) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(body);
		dos.writeByte(packetId);
		dos.writeUTF(text);
		byte[] b = body.toByteArray();
		int high = b.length >> 8;
		int low = (b.length ^ key ^ high) & 0xFF;
		out.writeByte(high);
		out.writeByte(low);
		int k = (byte) low;
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (b[i] ^ key ^ k);
			k = b[i];
		}
		out.write(b);
		out.flush();
	}

	/** Reads one reply, every byte XORed with the key, and returns its body. */
	public static DataInputStream readPacket(DataInputStream in, int key) throws IOException {
		int len = ((in.readUnsignedByte() ^ key) << 8) + (in.readUnsignedByte() ^ key);
		byte[] b = new byte[len];
		in.readFully(b);
		for (int i = 0; i < len; i++) {
			b[i] = (byte) (b[i] ^ key);
		}
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	public static void main(String[] args) throws IOException {
		Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int key = readKey(in);
			writePacket(new DataOutputStream(socket.getOutputStream()), key, 0, args[2]);
			System.out.println("answer: " + readPacket(in, key).readUTF());
		} finally {
			socket.close();
		}
	}
}
