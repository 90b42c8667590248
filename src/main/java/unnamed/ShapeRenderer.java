package unnamed;

public final class ShapeRenderer
{
	private static int angle;

	/**
	 * Byte 0 is skipped. Each command is an opcode followed by signed byte operands, except color,
	 * whose three bytes are read as 0 to 255.
	 */
	public static void renderCommands( byte[] commands, int x, int y, int angle, int mode, boolean flip )
	{
		ShapeRenderer.angle = angle;
		int pos = 1;
		while( pos < commands.length )
		{
			switch( commands[pos] )
			{
			case 0: // Color
				pos++;
				Screen.setColorRgb( commands[pos] & 255, commands[pos + 1] & 255, commands[pos + 2] & 255 );
				pos += 3;
				break;
			case 1: // Circle
				pos++;
				int cx = commands[pos++];
				byte cz = commands[pos++];
				byte cr = commands[pos++];
				// Flip mirrors only x and happens before the transform.
				if( flip )
				{
					cx = -cx;
				}

				// The bounding box starts one radius up and left of the center and is two radii
				// wide and tall.
				Screen.fillArc( x + rotate( TrigTables.rotateX( cx, cz, mode ) - cr ), y + rotate( TrigTables.rotateY( cx, cz, mode ) - cr ), rotate( cr + cr ), rotate( cr + cr ), 0, 360 );
				break;
			case 2: // Triangle
				pos++;
				int t1x = commands[pos++];
				byte t1z = commands[pos++];
				int t2x = commands[pos++];
				byte t2z = commands[pos++];
				int t3x = commands[pos++];
				byte t3z = commands[pos++];
				if( flip )
				{
					t1x = -t1x;
					t2x = -t2x;
					t3x = -t3x;
				}

				Screen.fillTriangle( x + rotate( TrigTables.rotateX( t1x, t1z, mode ) ), y + rotate( TrigTables.rotateY( t1x, t1z, mode ) ), x + rotate( TrigTables.rotateX( t2x, t2z, mode ) ), y + rotate( TrigTables.rotateY( t2x, t2z, mode ) ), x + rotate( TrigTables.rotateX( t3x, t3z, mode ) ), y + rotate( TrigTables.rotateY( t3x, t3z, mode ) ) );
				break;
			case 3: // Quad or Rect
				pos++;
				int q1x = commands[pos++];
				byte q1z = commands[pos++];
				int q2x = commands[pos++];
				byte q2z = commands[pos++];
				int q3x = commands[pos++];
				byte q3z = commands[pos++];
				if( flip )
				{
					q1x = -q1x;
					q2x = -q2x;
					q3x = -q3x;
				}
				// Nonzero modes read a fourth point and fill triangles 1-2-3 and 1-3-4. Mode 0
				// draws an untransformed rectangle, with width from points 1-2 and height from
				// points 1-3 both inclusive, and skips the fourth point's bytes.
				if( mode != 0 )
				{
					int q4x = commands[pos++];
					byte q4z = commands[pos++];
					if( flip )
					{
						q4x = -q4x;
					}
					int sq1x = x + rotate( TrigTables.rotateX( q1x, q1z, mode ) );
					int sq1y = y + rotate( TrigTables.rotateY( q1x, q1z, mode ) );
					int sq2x = x + rotate( TrigTables.rotateX( q2x, q2z, mode ) );
					int sq2y = y + rotate( TrigTables.rotateY( q2x, q2z, mode ) );
					int sq3x = x + rotate( TrigTables.rotateX( q3x, q3z, mode ) );
					int sq3y = y + rotate( TrigTables.rotateY( q3x, q3z, mode ) );
					int sq4x = x + rotate( TrigTables.rotateX( q4x, q4z, mode ) );
					int sq4y = y + rotate( TrigTables.rotateY( q4x, q4z, mode ) );

					Screen.fillTriangle( sq1x, sq1y, sq2x, sq2y, sq3x, sq3y );
					Screen.fillTriangle( sq1x, sq1y, sq3x, sq3y, sq4x, sq4y );
				}
				else
				{
					pos += 2;
					Screen.fillRect( x + rotate( flip ? q2x : q1x ), y + rotate( q1z ), rotate( flip ? q1x - q2x : q2x - q1x ) + 1, rotate( q3z - q1z ) + 1 );
				}
				break;
			case 4: // Line
				pos++;
				int l1x = commands[pos++];
				byte l1z = commands[pos++];
				int l2x = commands[pos++];
				byte l2z = commands[pos++];
				if( flip )
				{
					l1x = -l1x;
					l2x = -l2x;
				}

				Screen.drawLine( x + rotate( TrigTables.rotateX( l1x, l1z, mode ) ), y + rotate( TrigTables.rotateY( l1x, l1z, mode ) ), x + rotate( TrigTables.rotateX( l2x, l2z, mode ) ), y + rotate( TrigTables.rotateY( l2x, l2z, mode ) ) );
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The value is shifted into 16.16 form, so its magnitude must stay below 32768 to avoid
	 * overflow.
	 */
	private static int rotate( int value )
	{
		return FixedMath.mulFixed( angle, value << 16 ) >> 16;
	}
}
