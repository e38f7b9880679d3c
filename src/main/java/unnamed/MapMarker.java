/*
 * Wraps a marker delegate and passes each query and action to it. Every RemoteException from the
 * delegate becomes an unchecked RuntimeRemoteException, so callers need no checked handling.
 * Equality and hash code are also taken from the delegate, so two wrappers are equal when their
 * delegates report each other equal.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class MapMarker
{
	public final MarkerDelegate marker;

	public MapMarker(MarkerDelegate delegate)
	{
		// The delegate is checked before it is stored, because every method below calls through
		// it.
		Preconditions.checkNotNull(delegate);
		this.marker = delegate;
	}

	public LatLng getPosition()
	{
		try
		{
			return marker.getPosition();
		}
		catch (RemoteException e)
		{
			throw new RuntimeRemoteException(e);
		}
	}

	public String getTitle()
	{
		try
		{
			return marker.getTitle();
		}
		catch (RemoteException e)
		{
			throw new RuntimeRemoteException(e);
		}
	}

	public String getSnippet()
	{
		try
		{
			return marker.getSnippet();
		}
		catch (RemoteException e)
		{
			throw new RuntimeRemoteException(e);
		}
	}

	public void showInfoWindow()
	{
		try
		{
			marker.showInfoWindow();
		}
		catch (RemoteException e)
		{
			throw new RuntimeRemoteException(e);
		}
	}

	public void hideInfoWindow()
	{
		try
		{
			marker.hideInfoWindow();
		}
		catch (RemoteException e)
		{
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		// Anything that is not a MapMarker, null included, is unequal, and no remote call is made.
		if (!(o instanceof MapMarker))
		{
			return false;
		}
		else
		{
			try
			{
				return marker.equalsRemote(((MapMarker)o).marker);
			}
			catch (RemoteException e)
			{
				throw new RuntimeRemoteException(e);
			}
		}
	}

	public void removeMarker()
	{
		try
		{
			marker.remove();
		}
		catch (RemoteException e)
		{
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public int hashCode()
	{
		try
		{
			// Taken from the delegate, as equals is, so the two stay consistent.
			return marker.hashCodeRemote();
		}
		catch (RemoteException e)
		{
			throw new RuntimeRemoteException(e);
		}
	}

	public void setPosition(LatLng position)
	{
		// Null is refused before any remote call, with an IllegalArgumentException rather than a
		// wrapped remote error.
		if (position == null)
		{
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		else
		{
			try
			{
				this.marker.setPosition(position);
			}
			catch (RemoteException e)
			{
				throw new RuntimeRemoteException(e);
			}
		}
	}
}
