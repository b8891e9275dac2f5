package by.evmetia.tsd.ui.obmen.lsfusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import by.lot.Lots;
import by.evmetia.tsd.R;
import by.evmetia.tsd.ui.global.dialogs.LoadingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LotInfoExecutor
{
	public interface OnLotInfoListener
	{
		void onLotInfo(Result result);
	}

	public static abstract class Result
	{
		public static class LotResult extends Result
		{
			public Lots.LotInfo lot;

			LotResult(Lots.LotInfo lot)
			{
				this.lot = lot;
			}
		}

		public static class ErrorResult extends Result
		{
			public String error;

			ErrorResult(String error)
			{
				this.error = error;
			}
		}
	}

	public void execute(Context context,
		String barcode,
		String inn,
		OnLotInfoListener listener)
	{
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());

		LoadingDialog loadingDialog = new LoadingDialog(context);
		loadingDialog.setText(R.string.query);
		loadingDialog.show();

		executor.execute(() ->
		{
			boolean error = false;
			String errorString = "";
			Lots.LotInfo response = null;

			Client client = new Client();
			try
			{
				if (client.openConnection())
				{
					// получим информацию по коду lot
					Packet pLot = new Packet();
					pLot.idc = '\u0002';
					pLot.data.add(barcode);
					if (client.writePacket(pLot))
					{
						response = new Lots.LotInfo();
						response.nameSku = pLot.data.get(0);
						response.GTIN = pLot.data.get(1);
						response.serial = pLot.data.get(2);
						error = false;
					}
					else
						error = true;
					client.closeConnection();
				}
				else
					error = true;
				if (error)
					errorString = client.errorString;
			}
			catch (Exception e)
			{
				error = true;
				client.closeConnection();
				errorString = e.getMessage();
			}

			boolean failed = error;
			String error_hint = errorString;
			Lots.LotInfo response_ = response;

			// result here
			handler.post(() ->
			{
				loadingDialog.dismiss();
				if (failed)
					listener.onLotInfo(new Result.ErrorResult(error_hint));
				else
					listener.onLotInfo(new Result.LotResult(response_));
			});
		});
		executor.shutdown();
	}
}
