package com.unity3d.player;

/**
 * Stand-in for the Unity engine's UnityPlayer, which a Unity game brings: only UnitySendMessage,
 * which prints the message that the engine would hand to the game object.
 */
public class UnityPlayer
{
    public static void UnitySendMessage( String gameObject, String methodName, String message )
    {
        System.out.println( "UnitySendMessage " + gameObject + " " + methodName + " \"" + message + "\"" );
    }
}
