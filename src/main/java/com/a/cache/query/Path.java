/*
 * Models a slash-separated path as a list of segments plus a start index, with empty segments
 * dropped, so "/a//b/" and "a/b" both hold a and b. popFront and parent reuse or view the stored
 * list instead of copying it, while child builds a fresh list. Equality and hashing go through
 * toString, so paths with the same remaining segments match whatever their index or list.
 */
package com.a.cache.query;

import com.client.cache.FirebaseException;

import java.util.ArrayList;
import java.util.List;

public class Path
{
	private List<String> pathParts;
	private int index;
	
	/**
	 * Strips shared leading segments one by one; from /a to /a/b/c compares a with a, recurses on
	 * the empty path and /b/c, and returns /b/c. A differing segment throws, and an empty from
	 * returns to unchanged.
	 */
	public static Path getRelative(Path from, Path to)
	{
		String outer = from.getFront();
		String inner = to.getFront();
		
		if (outer != null)
		{
			if (!outer.equals(inner))
			{
				throw new FirebaseException("INTERNAL ERROR: " + to + " is not contained in " + from);
			}
			else
			{
				Path newFrom = from.popFront();
				Path newTo = to.popFront();
				return getRelative(newFrom, newTo);
			}
		}
		else
		{
			return to;
		}
	}
	
	public Path(String pathString)
	{
		this.pathParts = new ArrayList<String>();
		for (String part : pathString.split("/"))
		{
			if (part.length() > 0)
			{
				this.pathParts.add(part);
			}
		}
		this.index = 0;
	}
	
	private Path(List<String> pathParts, int index)
	{
		this.pathParts = pathParts;
		this.index = index;
	}
	
	public Path child(String childPathString)
	{
		List<String> newParts = new ArrayList<String>(this.pathParts.subList(this.index, this.pathParts.size()));
		for (String part : childPathString.split("/"))
		{
			if (part.length() > 0)
			{
				newParts.add(part);
			}
		}
		return new Path(newParts, 0);
	}
	
	@Override
	public String toString()
	{
		if (this.index >= this.pathParts.size())
		{
			// Root, or a path with every segment popped, prints as a single slash.
			return "/";
		}
		
		StringBuilder builder = new StringBuilder();
		
		for (int i = this.index; i < this.pathParts.size(); i++)
		{
			builder.append("/");
			builder.append(this.pathParts.get(i));
		}
		
		return builder.toString();
	}
	
	public String getFront()
	{
		if (this.index >= this.pathParts.size())
			return null;
		
		return this.pathParts.get(this.index);
	}

	public Path popFront() 
	{
		int newPos = this.index;
		// Popping an empty path returns another empty path rather than failing.
		if (newPos < this.pathParts.size())
		{
			newPos++;
		}
		return new Path(this.pathParts, newPos);
	}
	
	public Path parent()
	{
		if (this.index >= this.pathParts.size()) 
		{
			return null;
		}
		else
		{
			// A view over the remaining segments minus the last: /a/b/c gives /a/b and /a gives an
			// empty path; only an already empty path yields null.
			List<String> newPathParts = this.pathParts.subList(this.index, this.pathParts.size() - 1);
			return new Path(newPathParts, 0);
		}
	}
	
	public String getBack()
	{
		return this.index < this.pathParts.size() ? this.pathParts.get(this.pathParts.size() - 1) : null;
	}
	
	public boolean isEmpty()
	{
		return this.index >= this.pathParts.size();
	}
	
	/**
	 * A prefix test over the segments left after the start indexes: "/a" contains "/a/b" and also
	 * itself.
	 */
	public boolean contains(Path other) 
	{
        boolean contained = true;
        // An empty path has length zero, so it contains every path.
        int length = this.pathParts.size() - this.index;

        if (length <= other.pathParts.size() - other.index) 
        {
            for (int i = 0; i < length; i++) 
            {
                if (!this.pathParts.get(this.index + i).equals(other.pathParts.get(other.index + i))) 
                {
                    contained = false;
                    break;
                }
            }
        } 
        else 
        {
            contained = false;
        }

        return contained;
    }
	
	@Override
	public boolean equals(Object o) 
	{
        return o instanceof Path && this.toString().equals(o.toString());
    }

	@Override
    public int hashCode() 
    {
        return this.toString().hashCode();
    }
}
