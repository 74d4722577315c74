/*
 * Runs the receive loop of a ServerConnection: it turns the byte stream into NetMessage objects
 * and passes each to ServerConnection.send. The key message is the exception; it is consumed here
 * and switches the connection to decrypting every later byte. A frame is a type byte, then for
 * most types a two-byte big-endian length and that many payload bytes; two types are framed by
 * ServerConnection itself. When the loop ends while the connection still counts as connected, the
 * handler hears of a timeout or a close, and the connection is reset.
 */
package unnamed;

public final class PacketReader implements Runnable
{

	PacketReader(ServerConnection connection)
	{
		this.connection = connection;
	}


	public final void run()
	{
		try
		{
			while(connection.isConnected())
			{
				NetMessage message;
	
				if((message = readPacket()) == null)
				{
					break;
				}
				try
				{
					if(message.type == -27)
					{
						// The key payload is a length byte followed by the raw key bytes.
						connection.key = new byte[message.getReader().readByte()];
						for(int i = 0; i < connection.key.length; i++)
						{
							connection.key[i] = message.getReader().readByte();
						}
	
						// each key byte is chained with the one before it
						for(int j = 0; j < connection.key.length - 1; j++)
						{
							// For raw bytes 3, 5, 6 the result is 3, 6, 0: each byte becomes
							// itself XOR the already chained byte before it.
							connection.key[j + 1] ^= connection.key[j];
						}
	
						// From here on, readPacket decrypts the type, length and payload of every
						// frame.
						connection.encrypted = true;
						continue;
					}
					ServerConnection.send(message);
				}
				catch(Exception exception1)
				{
					exception1.printStackTrace();
				}
			}
		}
		catch(Exception exception)
		{
		}
		if(connection.connected)
		{
			if(ServerConnection.handler != null)
			{
				// More than 500 ms since lastTime is reported as a timeout; anything sooner is
				// reported as a close.
				if(System.currentTimeMillis() - connection.lastTime > 500L)
				{
					ServerConnection.handler.onTimeout();
				} else
				{
					ServerConnection.handler.onClosed();
				}
			}
			if(ServerConnection.getSession(connection) != null)
			{
				ServerConnection.resetConnection(connection);
			}
		}
	}

	private NetMessage readPacket()
	{
		try
		{
			ServerConnection.counter++;
			byte type;
			if(connection.encrypted)
			{
				type = ServerConnection.decryptByte(connection, connection.input.readByte());
			} else
			{
				type = connection.input.readByte();
			}
			// These two types are read by ServerConnection.readPacket with their own framing, so
			// no length is read here.
			if(type == -39 || type == -101)
			{
				return ServerConnection.readPacket(connection, type);
			}
			int i;
			if(connection.encrypted)
			{
				byte high = ServerConnection.decryptByte(connection, connection.input.readByte());
				byte low = ServerConnection.decryptByte(connection, connection.input.readByte());
				// A high byte of 0x01 and a low byte of 0x2C give 300; the masks stop bytes of
				// 0x80 and above from sign-extending.
				i = (high & 0xff) << 8 | low & 0xff;
			} else
			{
				i = connection.input.readUnsignedShort();
			}
			byte data[] = new byte[i];
			int j = 0;
			// read can return fewer bytes than asked for, so the loop repeats until i bytes are
			// gathered or the stream reports -1.
			for(int k = 0; k != -1 && j < i;)
			{
				if((k = connection.input.read(data, j, i - j)) > 0)
				{
					j += k;
					connection.bytesReceived += j + 5;
				}
			}
	
			if(connection.encrypted)
			{
				// The payload is decrypted in order, only after the whole frame has arrived.
				for(int l = 0; l < data.length; l++)
				{
					data[l] = ServerConnection.decryptByte(connection, data[l]);
				}
	
			}
			return new NetMessage(type, data);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		// Any exception yields null, which makes run leave its loop.
		return null;
	}

	private ServerConnection connection;
}
