/*
 * Implements the script-facing server interface and adds no members of its own.
 */
package com.alvator.arch;

public class ServerImpl implements IServer
{
}
