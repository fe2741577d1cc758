/*
 * Wraps one value of a chosen type in public fields. Every constructor resets all eight fields
 * through Clear, and those taking an argument then set only the field of that argument's type.
 */
package com.jalderix;

import android.util.Log;

public class LSNativeTypes
{
	public boolean		m_bVar;
	public int			m_nVar;
	public long			m_lVar;
	public float		m_fVar;
	public double		m_dVar;
	public String		m_stringVar;
	public Object		m_objectVar;
	public Object[]		m_objectArrayVar;
	
	public LSNativeTypes()
	{
		Clear();
	}
					
	public LSNativeTypes(boolean newValue)
	{
		Clear();
		m_bVar = newValue;
	}
	
	public LSNativeTypes(int newValue)
	{
		Clear();
		m_nVar = newValue;
	}
	
	public LSNativeTypes(long newValue)
	{
		Clear();
		m_lVar = newValue;
	}
	
	public LSNativeTypes(String newValue)
	{
		Clear();
		m_stringVar = newValue;
	}
	
	public LSNativeTypes(Object value)
	{
		Clear();
		m_objectVar = value;
		// Logs the wrapped value in its string form, which reads null when the argument is null.
		Log.v("FacebookHelper", "m_objectVar: " + m_objectVar);
	}
	
	public LSNativeTypes(Object[] value)
	{
		Clear();
		m_objectArrayVar = value;
	}

	public void Clear()
	{
		m_bVar = false;
		m_nVar = 0;
		m_lVar = 0;
		m_fVar = 0;
		m_dVar = 0;
		m_stringVar = "";
		m_objectVar = null;
		m_objectArrayVar = null;
	}
}
