/*
 * Resolves contact between two physics bodies, and the choice of a body flagged 0x1000.
 * processTurn runs in two steps. When either side is body 0, it first switches an EnemyPool body
 * carrying flag 0x10 into attack. It then finds the side carrying flag 0x40, damages the other
 * side through EnemyPool, Combat or NpcController according to flags and the BuffTimers kind, and
 * deactivates the 0x40 body. handleSelection sets Delay.showPrompt and, while awaitingTarget is
 * set, consumes it: it triggers Delay, may start a recoil effect, and updates the matching
 * NpcController slot.
 */
package unnamed;

public final class CombatHandler {

    /**
     * handleSelection clears this once a pending choice is consumed; while it is false, that
     * method only shows the prompt.
     */
    public static boolean awaitingTarget = false;
    public static boolean ready = false;

    public static void processTurn( int sourceId, int targetId )
    {
        if( sourceId == 0 || targetId == 0 )
        {
            // If both bodies carry 0x10, the target wins because its check runs second. -1 means
            // neither carries it, and nothing enters attack.
            int actorId = -1;

            if( ( PhysicsBodies.flags[sourceId] & 0x10 ) > 0 )
            {
                actorId = sourceId;
            }
            if( ( PhysicsBodies.flags[targetId] & 0x10 ) > 0 )
            {
                actorId = targetId;
            }

            if( actorId >= 0 )
            {
                int slot = EnemyPool.indexOf( actorId );

                // Slots already in state 6 are not passed to enterAttack again.
                if( EnemyPool.entityState[slot] != 6 )
                {
                    EnemyPool.enterAttack( slot );
                }
            }
        }

        // The target side is checked last, so if both bodies carry 0x40 the target is treated as
        // the projectile. With neither, projectileId stays -1 and the method returns.
        int projectileId = -1;
        int actorId = 0;

        if( ( PhysicsBodies.flags[sourceId] & 0x40 ) > 0 )
        {
            projectileId = sourceId;
            actorId = targetId;
        }
        if( ( PhysicsBodies.flags[targetId] & 0x40 ) > 0 )
        {
            projectileId = targetId;
            actorId = sourceId;
        }

        if( projectileId == -1 || actorId == -1 ) return;
        if( !PhysicsBodies.active[projectileId] ) return;
        // While its countdown is positive, the projectile does nothing. Because this return comes
        // before the final line, it also stays active.
        if( BuffTimers.countdowns[BuffTimers.indexOf( projectileId )] > 0 ) return;

        boolean isLightBuff = BuffTimers.fromPlayer[BuffTimers.indexOf( projectileId )];

        // Bodies with flag 0x10 hit by a nonzero kind get an effect. Kind 4 gives 350/8, other
        // kinds 2/7, and a shot from the player gives Projectiles.baseDamage[0][7]/7.
        if( ( PhysicsBodies.flags[actorId] & 0x10 ) > 0 && BuffTimers.kinds[BuffTimers.indexOf( projectileId )] != 0 )
        {
            if( !isLightBuff )
            {
                if( BuffTimers.kinds[BuffTimers.indexOf( projectileId )] == 4 )
                {
                    EnemyPool.applyDamage( actorId, 350, 8 );
                }
                else
                {
                    EnemyPool.applyDamage( actorId, 2, 7 );
                }
            }
            else
            {
                EnemyPool.applyDamage( actorId, Projectiles.baseDamage[0][7], 7 );
            }
        }
        else
        {
            // Also reached by 0x10 bodies hit by kind 0. Bodies with 0x4000 take nothing, though
            // the projectile is still deactivated. Example: kind 0 hitting body 0 without 0x4000
            // raises posZ[0] by 0xF00 and calls Combat.applyDamage(125).
            if( ( PhysicsBodies.flags[actorId] & 0x4000 ) <= 0 )
            {
                if( actorId == 0 )
                {
                    PhysicsBodies.posZ[0] += 0xF00;

                    if( BuffTimers.kinds[BuffTimers.indexOf( projectileId )] == 1 )
                    {
                        Combat.applyDamage( 1 );
                    }
                    else if( BuffTimers.kinds[BuffTimers.indexOf( projectileId )] == 4 )
                    {
                        Combat.applyDamage( 250 );
                    }
                    else
                    {
                        Combat.applyDamage( 125 );
                    }
                }
                else if( ( PhysicsBodies.flags[actorId] & 0x400 ) > 0 )
                {
                    NpcController.applyDamage( actorId, Projectiles.baseDamage[0][7] );
                }
            }
        }

        // Every path that passes the early returns ends here, so a projectile hits at most once
        // until active is set again.
        PhysicsBodies.active[projectileId] = false;
    }

    public static void handleSelection( int targetSlot, int targetActorId )
    {
        // Cleared first, so the prompt stays off unless the 0x1000 checks and the owner-script
        // check below pass.
        Delay.showPrompt = false;

        if( ( PhysicsBodies.flags[0] & 0x1000 ) > 0 || ( PhysicsBodies.flags[targetActorId] & 0x1000 ) > 0 )
        {
            // The target is used when it carries 0x1000; otherwise body 0 is handled.
            int actorId = 0;

            if( ( PhysicsBodies.flags[targetActorId] & 0x1000 ) > 0 )
            {
                actorId = targetActorId;
            }

            if( !PhysicsBodies.active[actorId] ) return;

            // Bit 0x80 ties the body to the script indexed by the low seven bits, so 0x85 means
            // script 5. The body is ignored while that script is inactive.
            if( ( PhysicsBodies.ownerIds[actorId] & 0x80 ) > 0
                && !ScriptRunner.scriptActive[PhysicsBodies.ownerIds[actorId] & 0x7F] ) return;

            Delay.showPrompt = true;

            // Without a pending request, the method ends here with the prompt shown.
            if( awaitingTarget )
            {
                byte actorAi = NpcController.typeIndex[NpcController.indexOf( actorId )];

                // All state code tables are indexed by the current Music.tileBase.
                if( actorAi == NpcController.hitCodes[Music.tileBase] || actorAi == NpcController.deathCodes[Music.tileBase] )
                {
                    // Bodies in the hit or death state are deactivated, but the steps below still
                    // run for them.
                    PhysicsBodies.active[actorId] = false;
                }

                // The effect position comes from body 0, not from actorId.
                int targetProjX = IsoMath.projectX( PhysicsBodies.posX[0], PhysicsBodies.posY[0] );
                int targetProjY = IsoMath.projectY( PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] );

                // Recoil and the effect are skipped only for the eight listed codes; any other
                // code, including hit and death, gets them.
                if( actorAi != NpcController.moveCodes[Music.tileBase]
                    && actorAi != NpcController.turnCodes[Music.tileBase]
                    && actorAi != NpcController.idleCodes[Music.tileBase]
                    && actorAi != NpcController.walkCodes[Music.tileBase]
                    && actorAi != NpcController.runCodes[Music.tileBase]
                    && actorAi != NpcController.jumpCodes[Music.tileBase]
                    && actorAi != NpcController.fallCodes[Music.tileBase]
                    && actorAi != NpcController.landCodes[Music.tileBase] )
                {
                    Combat.startRecoil();
                    Combat.addEffect( targetProjX - Camera.screenX, targetProjY - Camera.screenY );
                }

                Delay.trigger( actorId, 0 );
                awaitingTarget = false;
                Delay.showPrompt = false;

                // Only the first slot whose objectIds matches actorId is updated; with no match,
                // nothing is reset.
                for( int i = 0; i < NpcController.objectIds.length; i++ )
                {
                    if( NpcController.objectIds[i] == actorId )
                    {
                        // An actor in the attack state becomes the tracked slot and keeps its
                        // timers; any other state has its timer and counter reset to 0.
                        if( actorAi == NpcController.attackCodes[Music.tileBase] )
                        {
                            ScriptRunner.trackedSlot = i;
                        }
                        else
                        {
                            NpcController.timers[i] = 0;
                            NpcController.counters[i] = 0;
                        }
                        return;
                    }
                }
            }
        }
    }
}
