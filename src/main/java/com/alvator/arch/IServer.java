package com.alvator.arch;

/** The server, as scripts see it. */
public interface IServer
{
}
