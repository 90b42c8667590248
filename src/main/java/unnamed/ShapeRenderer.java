/*
 * Draws vector shapes onto Screen from a byte command stream. Each command is an opcode followed
 * by signed byte coordinates given as x and z pairs. When flip is set, x is negated; each point is
 * then rotated by angle through TrigTables, scaled through applyScale and offset by the x, y
 * origin. The static scale field passes the current call's scale to applyScale.
 */
package unnamed;

public final class ShapeRenderer
{
	private static int scale;

	public static void renderCommands( byte[] commands, int x, int y, int scale, int angle, boolean flip )
	{
		ShapeRenderer.scale = scale;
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
				if( flip )
				{
					cx = -cx;
				}

				// Fills a full 360-degree arc in a square whose corner is the rotated centre minus
				// the radius and whose side is twice the radius, all scaled.
				Screen.fillArc( x + applyScale( TrigTables.rotateX( cx, cz, angle ) - cr ), y + applyScale( TrigTables.rotateY( cx, cz, angle ) - cr ), applyScale( cr + cr ), applyScale( cr + cr ), 0, 360 );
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

				Screen.fillTriangle( x + applyScale( TrigTables.rotateX( t1x, t1z, angle ) ), y + applyScale( TrigTables.rotateY( t1x, t1z, angle ) ), x + applyScale( TrigTables.rotateX( t2x, t2z, angle ) ), y + applyScale( TrigTables.rotateY( t2x, t2z, angle ) ), x + applyScale( TrigTables.rotateX( t3x, t3z, angle ) ), y + applyScale( TrigTables.rotateY( t3x, t3z, angle ) ) );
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
				// Nonzero angles read a fourth point and fill triangles 1-2-3 and 1-3-4. Angle 0
				// draws an untransformed rectangle, with width from points 1-2 and height from
				// points 1-3 both inclusive, and skips the fourth point's bytes.
				if( angle != 0 )
				{
					int q4x = commands[pos++];
					byte q4z = commands[pos++];
					if( flip )
					{
						q4x = -q4x;
					}
					int sq1x = x + applyScale( TrigTables.rotateX( q1x, q1z, angle ) );
					int sq1y = y + applyScale( TrigTables.rotateY( q1x, q1z, angle ) );
					int sq2x = x + applyScale( TrigTables.rotateX( q2x, q2z, angle ) );
					int sq2y = y + applyScale( TrigTables.rotateY( q2x, q2z, angle ) );
					int sq3x = x + applyScale( TrigTables.rotateX( q3x, q3z, angle ) );
					int sq3y = y + applyScale( TrigTables.rotateY( q3x, q3z, angle ) );
					int sq4x = x + applyScale( TrigTables.rotateX( q4x, q4z, angle ) );
					int sq4y = y + applyScale( TrigTables.rotateY( q4x, q4z, angle ) );

					Screen.fillTriangle( sq1x, sq1y, sq2x, sq2y, sq3x, sq3y );
					Screen.fillTriangle( sq1x, sq1y, sq3x, sq3y, sq4x, sq4y );
				}
				else
				{
					pos += 2;
					// When flipped, the negated x values swap sides, so q2x becomes the left edge.
					// For example, 2 and 10 become -2 and -10, giving left -10 and width
					// applyScale(8) + 1.
					Screen.fillRect( x + applyScale( flip ? q2x : q1x ), y + applyScale( q1z ), applyScale( flip ? q1x - q2x : q2x - q1x ) + 1, applyScale( q3z - q1z ) + 1 );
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

				Screen.drawLine( x + applyScale( TrigTables.rotateX( l1x, l1z, angle ) ), y + applyScale( TrigTables.rotateY( l1x, l1z, angle ) ), x + applyScale( TrigTables.rotateX( l2x, l2z, angle ) ), y + applyScale( TrigTables.rotateY( l2x, l2z, angle ) ) );
				break;
			default:
				break;
			}
		}
	}

	private static int applyScale( int value )
	{
		// Moves value into 16.16 fixed point, multiplies it by scale through FixedMath.mulFixed
		// and shifts back, dropping the fraction.
		return FixedMath.mulFixed( scale, value << 16 ) >> 16;
	}
}
